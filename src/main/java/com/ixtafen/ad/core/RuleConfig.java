/*
 * Evaluates a JSON rule configuration and keeps the results in static maps that getValue reads by
 * parameter name. init runs four steps in a fixed order: it reloads stored A/B-test enrollments,
 * builds the variable table from app and device facts plus random draws, evaluates every named
 * filter against those variables into a true/false table, and then picks for each parameter the
 * first conditional value whose filters all hold. Filters are nested JSON objects whose keys are
 * variable names, operators such as $eq, $gt, $in or $between, and the $and/$or/$not combinators,
 * evaluated recursively. A/B choices are written back to SharedPreferences so a parameter keeps
 * the same plan across launches.
 */
package com.ixtafen.ad.core;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RuleConfig {
    private static final String TAG = "IxtafenAd";
    /**
     * Read when the class loads; supplies the current and first version names and the first date
     * that feeds the days variable.
     */
    private static final AppInfo appInfo = IxtafenCore.getAppInfo();
    /**
     * Variable name to value and comparison type, filled by initVariables and read by every filter
     * check. Being a key here is what makes checkFilter treat a filter key as a variable rather
     * than a combinator.
     */
    private static final Map<String, VariableInfo> variablesMap = new HashMap<>();
    /**
     * Named filter to its result, computed once in initFilters so parameter conditions only look
     * names up here instead of re-evaluating rules.
     */
    private static final Map<String, Boolean> filtersMap = new HashMap<>();
    /**
     * Parameter name to the value chosen for it by chooseFilter.
     */
    private static final Map<String, ValueInfo> valueInfoMap = new HashMap<>();
    /**
     * Parameter name to the A/B plan it was enrolled in; stored as one JSON string so enrollment
     * survives restarts and the parameter does not move to another plan.
     */
    private static final Map<String, ABTestInfo> abTestHistoryMap = new HashMap<>();

    /**
     * 初始化规则配置，即分析参数、条件、变量等所有行为
     *
     * @param ruleConfig 规则配置
     */
    public static void init(JSONObject ruleConfig, boolean isTest) {
        // The order matters: history must be loaded before chooseFilter decides enrollments,
        // variables must exist before filters are evaluated against them, and filtersMap must be
        // filled before parameters look filter names up in it.
        initABTestHistory();
        initVariables(ruleConfig, isTest);
        initFilters(ruleConfig);
        analysisParameters(ruleConfig);
    }

    /**
     * 获取参数
     *
     * @param key 参数ID
     * @return 参数信息，不存在时为null
     */
    public static ValueInfo getValue(String key) {
        // Returns null for unknown names and for any parameter that was not stored because
        // analysisParameters stopped at an earlier malformed parameter.
        if (valueInfoMap.containsKey(key)) {
            return valueInfoMap.get(key);
        }
        return null;
    }

    private static void initABTestHistory() {
        // Loads only into an empty map, so a repeated init keeps the in-memory enrollments rather
        // than re-reading storage.
        if (abTestHistoryMap.isEmpty()) {
            String recordString = SharedPreferencesHelper.getValue("ixtafen_ad_ab_test_history", null);
            if (recordString != null) {
                // A malformed entry ends the loop through the catch; entries read before it stay
                // in the map.
                try {
                    JSONObject recordObject = new JSONObject(recordString);
                    Iterator<String> keys = recordObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jsonObject = recordObject.getJSONObject(key);
                        // Missing fields come back as null from getJsonString rather than
                        // throwing.
                        String name = getJsonString(jsonObject, "name");
                        String plan = getJsonString(jsonObject, "plan");
                        String filter = getJsonString(jsonObject, "filter");
                        ABTestInfo ABTestInfo = new ABTestInfo();
                        ABTestInfo.name = name;
                        ABTestInfo.plan = plan;
                        ABTestInfo.filter = filter;
                        abTestHistoryMap.put(key, ABTestInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static void saveABTestHistory() {
        // Does nothing when there are no enrollments; otherwise rewrites the whole map as one JSON
        // object keyed by parameter name, in the same shape initABTestHistory reads back.
        if (!abTestHistoryMap.isEmpty()) {
            JSONObject recordObject = new JSONObject();
            for (String key : abTestHistoryMap.keySet()) {
                ABTestInfo ABTestInfo = abTestHistoryMap.get(key);
                if (ABTestInfo != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", ABTestInfo.name);
                        jsonObject.put("plan", ABTestInfo.plan);
                        jsonObject.put("filter", ABTestInfo.filter);
                        recordObject.put(key, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            String recordString = recordObject.toString();
            SharedPreferencesHelper.setValue("ixtafen_ad_ab_test_history", recordString);
        }
    }

    private static void initVariables(JSONObject ruleConfig, boolean isTest) {
        //填入内置变量
        variablesMap.put("version", new VariableInfo(appInfo.getNowVerName(), Type.String));
        variablesMap.put("platform", new VariableInfo("android", Type.String));
        variablesMap.put("channel", new VariableInfo(IxtafenCore.getChannel(), Type.String));
        // date is today's local midnight in milliseconds: getDate formats now as yyyy-MM-dd and
        // dateToStamp parses it back, dropping the time of day.
        variablesMap.put("date", new VariableInfo(dateToStamp(getDate()), Type.Date));
        variablesMap.put("region", new VariableInfo(getCountry(), Type.String));
        // days is the whole number of days since the app's first date; if that date fails to parse
        // the stamp is 0 and the count runs from the epoch.
        variablesMap.put("days", new VariableInfo(getRegister(dateToStamp(appInfo.getFirstDate())), Type.Integer));
        variablesMap.put("first_version", new VariableInfo(appInfo.getFirstVerName(), Type.String));
        // Autoboxed to a Boolean, which checkOperator later compares with ==.
        variablesMap.put("isTest", new VariableInfo(isTest, Type.Boolean));

        //随机变量
        if (ruleConfig.has("variables")) {
            try {
                JSONObject variables = ruleConfig.getJSONObject("variables");
                Iterator<String> iterator = variables.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    JSONObject node = variables.getJSONObject(name);
                    if (node.has("$random")) {
                        JSONArray array = node.getJSONArray("$random");
                        if (array.length() == 2) {
                            int left = array.getInt(0);
                            int right = array.getInt(1);
                            // Math.random is in [0,1) and the cast truncates toward zero, so for
                            // [1, 5] the draw is 1 to 4 and the upper bound is not reached. A new
                            // value is drawn on each init; it is not stored.
                            double ran = (right - left) * Math.random() + left;
                            variablesMap.put(name, new VariableInfo((int) ran, Type.Integer));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logVariables();
    }


    private static void initFilters(JSONObject ruleConfig) {

        //分析规则
        if (ruleConfig.has("filters")) {
            try {
                JSONObject filters = ruleConfig.getJSONObject("filters");
                Iterator<String> iterator = filters.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    JSONObject attributes = filters.getJSONObject(name);
                    boolean value = checkFilter(attributes);
                    filtersMap.put(name, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logFilters();
    }


    private static void analysisParameters(JSONObject ruleConfig) {
        //分析在线参数
        if (ruleConfig.has("parameters")) {
            try {
                JSONObject parameters = ruleConfig.getJSONObject("parameters");
                Iterator<String> iterator = parameters.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    JSONObject parameter = parameters.getJSONObject(name);
                    String remark = parameter.optString("remark");
                    String valueType = parameter.getString("valueType");
                    Object defaultValue = parameter.get("defaultValue");
                    JSONArray conditionalValues = parameter.getJSONArray("conditionalValues");
                    // chooseFilter always returns an object, an empty ValueInfo when nothing
                    // matched, so the fields below are set without a null check.
                    ValueInfo value = chooseFilter(name, conditionalValues);
                    value.remark = remark;
                    value.valueType = valueType;
                    value.defaultValue = defaultValue;
                    valueInfoMap.put(name, value);
                }
                logParameters();
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("解析在线参数", e);
            }
        }
    }

    private static ValueInfo chooseFilter(String name, JSONArray conditionalValues) {
        try {
            int length = conditionalValues.length();
            // Entries are tried in array order and the first one accepted wins, so array order
            // decides priority between overlapping conditions.
            for (int index = 0; index < length; index++) {
                JSONObject object = conditionalValues.getJSONObject(index);
                String valueTitle = getJsonString(object, "title");
                Object value = object.get("value");
                // Entries without an abtest flag are ordinary conditional values.
                Boolean isABTest = object.has("abtest") ? object.getBoolean("abtest") : false;
                if (isABTest) {
                    //ABTest实验
                    String exp = object.getString("exp");
                    String variant = object.getString("variant");
                    // The plan id joins experiment and variant, e.g. exp "e1" and variant "b" give
                    // "e1_b"; it is what the history stores and compares.
                    String plan = exp + "_" + variant;
                    // History is keyed by parameter name, so one enrollment covers every A/B entry
                    // of this parameter.
                    ABTestInfo ABTestInfo = getABTestInfo(name);
                    if (ABTestInfo == null) {
                        //首次尝试进入此ABTest实验,若符合条件则进入并记录,若不符合条件则继续判断下一个
                        if (checkFilters(object)) {
                            log("条件检查通过，参与ABTest:" + plan);
                            ABTestInfo ABTestInfoTemp = new ABTestInfo();
                            ABTestInfoTemp.plan = plan;
                            ABTestInfoTemp.name = name;
                            abTestHistoryMap.put(name, ABTestInfoTemp);
                            // Persisted right away so the next launch sees this enrollment.
                            saveABTestHistory();

                            ValueInfo valueInfo = new ValueInfo();
                            valueInfo.valueTitle = valueTitle;
                            valueInfo.exp = exp;
                            valueInfo.variant = variant;
                            valueInfo.isABTest = true;
                            valueInfo.abTestName = plan;
                            valueInfo.value = value;

                            return valueInfo;
                        } else {
                            log("条件检查不通过，继续判断下个ABTest:" + plan);
                        }
                    } else {
                        //如果该参数已经参与了ABTest,则只接受已参与的同一方案,不能进入其他ABTest
                        if (ABTestInfo.plan.equals(plan)) {
                            log("已参与的ABTest:" + plan);
                            ValueInfo valueInfo = new ValueInfo();
                            valueInfo.isABTest = true;
                            valueInfo.valueTitle = valueTitle;
                            valueInfo.abTestName = plan;
                            valueInfo.exp = exp;
                            valueInfo.variant = variant;

                            valueInfo.abTestName = plan;
                            valueInfo.value = value;

                            return valueInfo;
                        } else {
                            log("拒绝参与ABTest:" + plan + "，因为已参与ABTest:" + ABTestInfo.plan);
                        }
                    }
                } else {
                    //普通条件值
                    if (checkFilters(object)) {
                        log("条件检查通过:" + valueTitle);
                        ValueInfo valueInfo = new ValueInfo();
                        valueInfo.isABTest = false;
                        valueInfo.valueTitle = valueTitle;
                        valueInfo.value = value;

                        return valueInfo;
                    } else {

                        log("条件检查不通过，继续判断下个条件:" + valueTitle);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("chooseFilter", e);
        }
        // Reached when no entry matched or the array could not be read.
        return new ValueInfo();
    }

    private static boolean checkFilters(JSONObject object) {
        //检查所列出的条件是否全部满足
        try {
            // If the entry has no filters array, getJSONArray throws and the catch falls through
            // to true, so such an entry matches unconditionally.
            JSONArray array = object.getJSONArray("filters");
            for (int i = 0; i < array.length(); i++) {
                String filterName = array.getString(i);
                // A name missing from filtersMap counts as false, e.g. a misspelled filter name
                // makes the entry never match.
                boolean b = filtersMap.containsKey(filterName) && filtersMap.get(filterName) != null && filtersMap.get(filterName);
                if (!b) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    private static ABTestInfo getABTestInfo(String name) {
        if (abTestHistoryMap.containsKey(name)) {
            return abTestHistoryMap.get(name);
        }
        return null;
    }

    /**
     * Keys are processed in the JSON object's iteration order. Variable-name keys and
     * `$and`/`$or`/`$not` must all pass; an `$or` passes when any one of its conditions holds.
     * Any other key is ignored.
     */
    private static boolean checkFilter(JSONObject attributes) {

        //检查是否为测试设备
        Object isTest = false;
        // isTest defaults to false, so a filter that does not mention isTest passes only when the
        // isTest variable is false. This holds for every nested object too, since $and, $or and
        // $not re-enter checkFilter: on a test device the inner object of a $not without isTest
        // fails, so the $not itself passes.
        if (attributes.has("isTest")) {
            try {
                isTest = attributes.get("isTest");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!checkAttributeByObj("isTest", isTest)) {
            return false;
        }

        //遍历属性
        Iterator<String> iterator = attributes.keys();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // isTest is also a variable, so when present it is checked a second time here.
            if (isAttribute(name)) {
                try {
                    Object object = attributes.get(name);
                    // An object value holds operators, e.g. {"$gte": 3}; anything else is a plain
                    // value or an array, compared with $eq or $in.
                    if (object instanceof JSONObject) {
                        if (!checkAttributeJsonObj(name, (JSONObject) object)) {
                            return false;
                        }
                    } else {
                        if (!checkAttributeByObj(name, object)) {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //检查逻辑
                try {
                    switch (name) {
                        case "$and":
                            if (!and(attributes.getJSONObject(name))) {
                                return false;
                            }
                            break;
                        case "$or":
                            if (!or(attributes.getJSONObject(name))) {
                                return false;
                            }
                            break;
                        case "$not":
                            if (!not(attributes.getJSONObject(name))) {
                                return false;
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * A recursive checkFilter on the nested object, which already requires all of its keys to
     * pass.
     */
    private static boolean and(JSONObject attributes) {
        if (!checkFilter(attributes)) {
            return false;
        }
        return true;
    }
    // Each key of the $or object is one condition; one that holds is enough.
    private static boolean or(JSONObject attributes) {
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // Each key is wrapped in a one-key object so checkFilter evaluates it on its own;
                // an empty $or object returns false.
                if (checkFilter(new JSONObject().put(key, attributes.get(key)))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Negates the whole nested check, including its isTest default test.
     */
    private static boolean not(JSONObject attributes) {
        return !checkFilter(attributes);
    }

    //判断变量信息,默认检验方式eq（==），值为数组时为in
    private static boolean checkAttributeByObj(String name, Object object) {
        // A name that is not a known variable fails the check.
        if (variablesMap.containsKey(name)) {
            VariableInfo variableInfo = variablesMap.get(name);
            if (variableInfo != null) {
                return checkOperatorByObj(variableInfo.value, object, variableInfo.type);
            } else {
                return false;
            }
        }
        return false;
    }

    //判断变量信息，检验方式由操作符和值处理
    private static boolean checkAttributeJsonObj(String name, JSONObject object) {
        if (variablesMap.containsKey(name)) {
            VariableInfo variableInfo = variablesMap.get(name);
            if (variableInfo != null) {
                return checkOperator(variableInfo.value, object, variableInfo.type);
            } else {
                return false;
            }
        }
        return false;
    }

    private static boolean checkOperatorByObj(Object variable, Object object, Type type) {
        // A bare array means membership, e.g. "region": ["us","ca"] passes for us; any other value
        // means equality.
        if (object instanceof JSONArray) {
            return checkOperatorArray(variable, (JSONArray) object, "$in", type);
        } else {
            return checkOperator(variable, object, "$eq", type);
        }
    }

    private static boolean checkOperator(Object variable, JSONObject object, Type type) {
        // All operators in the object must hold, e.g. {"$gte": 7, "$lt": 30} on days = 10 passes;
        // an empty object passes, and an operator whose value cannot be read leaves b true.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean b = true;
            try {
                Object obj = object.get(key);
                if (obj instanceof JSONArray) {
                    b = checkOperatorArray(variable, (JSONArray) obj, key, type);
                } else {
                    b = checkOperator(variable, obj, key, type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("checkOperator", e);
            }
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * The array is turned into a HashSet, so duplicates collapse and element order is lost before
     * checkArray runs; a read error yields false.
     */
    private static boolean checkOperatorArray(Object variable, JSONArray array, String key, Type type) {
        int length = array.length();
        try {
            Set<Object> values = new HashSet<>();
            for (int i = 0; i < length; i++) {
                values.add(array.get(i));
            }
            return checkArray(variable, values, key, type);
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("checkOperatorArray", e);
        }
        return false;
    }

    /**
     * Both sides are cast to the type the variable declares, so the JSON value must already be the
     * matching boxed class; Boolean uses ==, which compares references.
     */
    private static boolean checkOperator(Object variable, Object object, String key, Type type) {
        switch (type) {
            case String:
                return checkString((String) variable, (String) object, key);
            case Integer:
                return checkInt((Integer) variable, (Integer) object, key);
            case Date:
                return checkLong((Long) variable, (Long) object, key);
            case Float:
                return checkFloat((Float) variable, (Float) object, key);
            case Boolean:
                return variable == object;
        }
        return true;
    }

    /**
     * Strings support only $eq and $ne; any other operator, such as $gt, gives false.
     */
    private static boolean checkString(String variable, String object, String key) {
        switch (key) {
            case "$eq":
                return variable.equals(object);
            case "$ne":
                return !variable.equals(object);
        }
        return false;
    }

    /**
     * Six comparison operators and false for any other key, which also covers $in or $between
     * reaching here with a non-array value.
     */
    private static boolean checkInt(int variable, int i, String key) {
        switch (key) {
            case "$eq":
                return variable == i;
            case "$gt":
                return variable > i;
            case "$gte":
                return variable >= i;
            case "$lt":
                return variable < i;
            case "$lte":
                return variable <= i;
            case "$ne":
                return variable != i;
        }
        return false;
    }

    /**
     * Same operators as checkInt; no variable created in this class has the Float type.
     */
    private static boolean checkFloat(float variable, float object, String key) {
        switch (key) {
            case "$eq":
                return variable == object;
            case "$gt":
                return variable > object;
            case "$gte":
                return variable >= object;
            case "$lt":
                return variable < object;
            case "$lte":
                return variable <= object;
            case "$ne":
                return variable != object;
        }
        return false;
    }

    /**
     * Used for the Date type, whose values are millisecond stamps from dateToStamp, e.g. date $gte
     * a day's midnight stamp passes from that day on.
     */
    private static boolean checkLong(long variable, long object, String key) {
        switch (key) {
            case "$eq":
                return variable == object;
            case "$gt":
                return variable > object;
            case "$gte":
                return variable >= object;
            case "$lt":
                return variable < object;
            case "$lte":
                return variable <= object;
            case "$ne":
                return variable != object;
        }
        return false;
    }

    /**
     * $in and $notIn rely on equals of the boxed values, so an Integer variable 3 matches a JSON 3
     * parsed as Integer.
     */
    private static <T> boolean checkArray(T variable, Set<T> array, String key, Type type) {
        switch (key) {
            case "$in":
                return array.contains(variable);
            case "$notIn":
                return !array.contains(variable);
            case "$between":
                // A HashSet has no reliable order, so either of the first two elements may be the
                // lower bound; min and max below make the range the same either way. A one-element
                // set gives an equal range, e.g. [5] passes only for 5.
                Object[] arr = array.toArray();
                if (arr.length == 0) {
                    break;
                }
                Object left1 = arr[0];
                Object right1 = arr.length > 1 ? arr[1] : left1;
                switch (type) {
                    // String and Boolean have no ordering here, so $between is false for them, as
                    // it is for an empty array.
                    case String:
                        break;
                    case Integer:
                        // Bounds are parsed from their string form, e.g. days = 10 with [7, 30]
                        // gives 7 ≤ 10 ≤ 30 and passes.
                        int left2 = Integer.parseInt(String.valueOf(left1));
                        int right2 = Integer.parseInt(String.valueOf(right1));
                        int middle2 = Integer.parseInt(String.valueOf(variable));
                        return middle2 >= Math.min(left2, right2) && middle2 <= Math.max(left2, right2);
                    case Date:
                        long left3 = Long.parseLong(String.valueOf(left1));
                        long right3 = Long.parseLong(String.valueOf(right1));
                        long middle3 = Long.parseLong(String.valueOf(variable));
                        return middle3 >= Math.min(left3, right3) && middle3 <= Math.max(left3, right3);
                    case Float:
                        float left4 = Float.parseFloat(String.valueOf(left1));
                        float right4 = Float.parseFloat(String.valueOf(right1));
                        float middle4 = Float.parseFloat(String.valueOf(variable));
                        return middle4 >= Math.min(left4, right4) && middle4 <= Math.max(left4, right4);
                    case Boolean:
                        break;
                }
                break;

        }
        return false;
    }


    /**
     * Decides whether checkFilter treats a key as a variable or as a combinator.
     */
    private static boolean isAttribute(String key) {
        return variablesMap.containsKey(key);
    }


    private static int getRegister(long date) {
        // Integer division truncates, e.g. 36 hours since the first date counts as 1 day; a date
        // in the future gives a negative count.
        long avg = (System.currentTimeMillis() - date) / 1000;
        return (int) (avg / 60 / 60 / 24);
    }

    private static long dateToStamp(String date) {
        // The pattern replaces the medium English format, and the formatter uses the default time
        // zone, so a date parses to local midnight; a parse failure returns 0.
        SimpleDateFormat simp = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        simp.applyPattern("yyyy-MM-dd");
        Date d = null;
        try {
            d = simp.parse(date);
            if (d != null) {
                return d.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String getDate() {
        Date date = new Date();
        SimpleDateFormat simp = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        simp.applyPattern("yyyy-MM-dd");
        return simp.format(date);
    }

    private static String getCountry() {
        // Country code of the default locale, lowercased, e.g. "US" becomes "us"; it is empty when
        // the locale has no country.
        Locale locale = Locale.getDefault();
        return locale.getCountry().toLowerCase();
    }


    private static String getJsonString(JSONObject object, String key) {
        // Returns null both when the key is missing and when reading it fails.
        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private static void logVariables() {
        // The dump is built only in core debug mode and printed only when log also passes its own
        // check.
        if (IxtafenCore.isDebug()) {
            StringBuilder builder = new StringBuilder()
                    .append("【内推广告变量】")
                    .append("\n");
            Iterator<String> iterator = variablesMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                VariableInfo variableInfo = variablesMap.get(key);
                if (variableInfo != null) {
                    builder.append("【变量】")
                            .append(key)
                            .append("=")
                            .append(variableInfo.value)
                            .append("\n");
                }
            }
            log(builder.toString());
        }
    }

    private static void logFilters() {
        if (IxtafenCore.isDebug()) {
            StringBuilder builder = new StringBuilder()
                    .append("【内推广告条件】")
                    .append("\n");
            Iterator<String> iterator = filtersMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Boolean valueBoolean = filtersMap.get(key);
                if (valueBoolean != null) {
                    builder.append("【条件】")
                            .append(key)
                            .append("=")
                            .append(valueBoolean)
                            .append("\n");
                }
            }
            log(builder.toString());
        }
    }

    private static void logParameters() {
        if (IxtafenCore.isDebug()) {
            // Prints each parameter's title, name and value string.
            StringBuilder builder = new StringBuilder()
                    .append("【内推广告参数】")
                    .append("\n");
            Iterator<String> iterator = valueInfoMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ValueInfo valueInfo = valueInfoMap.get(key);
                if (valueInfo != null) {
                    builder.append("【参数】")
                            .append("【")
                            .append(valueInfo.valueTitle)
                            .append("】")
                            .append(key)
                            .append("=")
                            .append(valueInfo.getString())
                            .append("\n");
                }
            }
            log(builder.toString());
        }
    }

    /**
     * Output depends on IxtafenAdConfig debug mode. The log* dumps above additionally require
     * IxtafenCore debug mode.
     */
    private static void log(String log) {
        if (IxtafenAdConfig.isDebug()) {
            IxtafenLog.logLibInfo(TAG, log);
        }
    }

    /**
     * Enrollment record; plan is the exp_variant id compared in chooseFilter, while filter is
     * stored and reloaded but not set by this class when enrolling.
     */
    private static class ABTestInfo {
        public String name;
        public String plan;
        public String filter;
    }

    /**
     * Selects the comparison rules used by checkOperator and checkArray for a variable.
     */
    private enum Type {
        String,
        Integer,
        Date,
        Float,
        Boolean
    }

    private static class VariableInfo {
        /**
         * Boxed value whose class must match type for the casts in checkOperator.
         */
        Object value;
        Type type;

        VariableInfo(Object value, Type type) {
            this.value = value;
            this.type = type;
        }
    }
}
