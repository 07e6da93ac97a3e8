/*
 * Holds the string constants for message spaces and message names, grouped into nested annotation
 * types so each group can also tag a String use, type parameter or method. The SPACE_ values name
 * the spaces. Progress, Dialog, Button, Billing and Ad each list message names, and the doc links
 * pair most spaces with their group. Retention CLASS keeps the annotations in class files, but
 * reflection cannot read them at runtime.
 */
package com.ixtafen.lib.message;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SuppressWarnings("unused")
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({
        ElementType.TYPE_USE,
        ElementType.TYPE_PARAMETER,
        ElementType.METHOD})
public @interface MessageName {

    /** {@link MessageName.Billing} */
    String SPACE_BILLING = "sys.billing";
    /** {@link MessageName.Ad} */
    String SPACE_AD = "sys.ad";
    /** {@link MessageName.Progress} */
    String SPACE_PROGRESS = "sys.progress";
    /** {@link MessageName.Dialog} */
    String SPACE_DIALOG = "sys.dialog";
    // MessageQueue routes by the space string as a map key, so a factory's onGetNameSpace must
    // return exactly one of these values to receive messages sent under that space.
    String SPACE_BUTTON = "sys.button";

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({
            ElementType.TYPE_USE,
            ElementType.TYPE_PARAMETER,
            ElementType.METHOD})
    @interface Progress {
        String ON_EXIT = "onExit";//直接退出
        String ON_PASS = "onPass";//通过游戏
        String ON_START = "onStart";//开始游戏
        String ON_REPLAY = "onReplay";//重新开始游戏
        String ON_FAILED = "onFailed";//游戏失败
    }

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({
            ElementType.TYPE_USE,
            ElementType.TYPE_PARAMETER,
            ElementType.METHOD})
    @interface Dialog {
        // Dialog.ON_SHOW and Button.ON_SHOW are both the string "onShow", so a name alone does not
        // show which group it came from; read it together with the message's space.
        String ON_SHOW = "onShow";//显示
        String ON_DISMISS = "onDismiss";//弹窗关闭
    }

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({
            ElementType.TYPE_USE,
            ElementType.TYPE_PARAMETER,
            ElementType.METHOD})
    @interface Button {
        String ON_SHOW = "onShow";//显示
        String ON_CLICK = "onClick";//点击
    }

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({
            ElementType.TYPE_USE,
            ElementType.TYPE_PARAMETER,
            ElementType.METHOD})
    @interface Billing {
        String ON_CONNECTION = "onConnection";//谷歌服务成功连接
        // The value is spelled "onDisConnected" with a capital C, unlike the constant's name.
        // String comparison is case-sensitive, so compare against the constant rather than a typed
        // literal.
        String ON_DISCONNECTED = "onDisConnected";//谷歌服务被断开连接
        String ON_PURCHASES = "onPurchases";//用户要待确认的购买
        String ON_QUERY_ORDER = "onQueryOrder";//查询当前已完成商品
        // The value is "onQueryHistory", which is shorter than the constant's name, so the two
        // cannot be derived from each other.
        String ON_QUERY_ORDER_HISTORY = "onQueryHistory";//查询历史购买列表
        String ON_QUERY_PRODUCT = "onQueryProduct";//查询商品
        String ON_ACKNOWLEDGE = "onAcknowledge";//确认订单
        String ON_CONSUME = "onConsume";//消耗掉可以反复购买的产品
    }

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({
            ElementType.TYPE_USE,
            ElementType.TYPE_PARAMETER,
            ElementType.METHOD})
    @interface Ad {
        // Ad names are snake_case with an "ad_" prefix, unlike the camelCase "on" names of the
        // other groups.
        String LOAD = "ad_load";//加载
        String SHOW = "ad_show";//显示
        String CLICK = "ad_click";//点击
        String ERROR = "ad_error";//出错
        // The two ways an ad can close are separate names, "ad_ok" and "ad_cancel", rather than
        // one close name with a flag.
        String CLOSE_TRUE = "ad_ok";//关闭（正常完成播放）
        String CLOSE_FALSE = "ad_cancel";//关闭（没有完成播放）
        String CALL = "ad_call";//调用广告
        String LOAD_START = "ad_load_start";//请求广告
        String LOAD_FAIL = "ad_load_fail";//广告加载失败
        String AD_REVENUE = "ad_revenue";//广告收益
    }
}
