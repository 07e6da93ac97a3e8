/*
 * Picks one colour palette from a JSON table embedded in the constructor and hands out its colours
 * and backgrounds. Gson parses the table into ColorConfigInfo once per instance. init then
 * chooses, among the palettes that best fit groupSize, one to store as bestColor. getColors,
 * getBackground and getBackgroundArray all read bestColor, so they return null until init has set
 * it. In random mode each init and getBackground call draws afresh; otherwise getBackground
 * advances bgPosition, and the next init moves to the next palette once the current palette's
 * backgrounds are used up.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.graphics.Color;

import com.ixtafen.color.crystal.tinting.info.ColorConfigInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ColorConfigUtil {

    /**
     * JSON array text of eighteen ARGB hex colour strings, which getBackgroundArrayNew returns as
     * text without parsing it.
     */
    private static final String colorsStr = "[\n" +
            "\t\"#ffEFD5D5\",\n" +
            "\t\"#ffF3D6BC\",\n" +
            "\t\"#ffF3ECB2\",\n" +
            "\t\"#ffD2E7C3\",\n" +
            "\t\"#ffC1E7D3\",\n" +
            "\t\"#ffC1E3E7\",\n" +
            "\t\"#ffBFC8E6\",\n" +
            "\t\"#ffDABFE6\",\n" +
            "\t\"#ffECC5DD\",\n" +
            "\t\"#ff3B2A2A\",\n" +
            "\t\"#ff432F3D\",\n" +
            "\t\"#ff402C4A\",\n" +
            "\t\"#ff2A2946\",\n" +
            "\t\"#ff1A3540\",\n" +
            "\t\"#ff2A3B2F\",\n" +
            "\t\"#ff333B2A\",\n" +
            "\t\"#ff3B352A\",\n" +
            "\t\"#ff101010\"\n" +
            "]";

    private static String backgroundArray;

    /**
     * Caches the constant text on the first call and returns that same string afterwards, so the
     * result depends on no instance and not on init.
     */
    public static String getBackgroundArrayNew() {
        if (backgroundArray != null) return backgroundArray;
        backgroundArray = colorsStr;
        return colorsStr;
    }

    private String[] colors = null;
    private ColorConfigInfo.Background background = null;
    /**
     * Starts as true, so palettes and backgrounds are picked at random until setRandom(false)
     * switches to stepping through them in order.
     */
    private boolean isRandom = true;
    /**
     * Index into the list of best-fitting palettes for sequential mode; it wraps with modulo so it
     * stays below that list's size.
     */
    private int colorPosition = 0;
    /**
     * Number of getBackground calls since the current palette was chosen; in sequential mode it is
     * also the next background index.
     */
    private int bgPosition = 0;
    /**
     * Number of colours the caller needs; it drives the palette choice and sets the length of the
     * array that getColors returns.
     */
    private int groupSize;
    private ColorConfigInfo colorConfig;
    private ColorConfigInfo.Color bestColor;

    public ColorConfigUtil(int groupSize) {
        this.groupSize = groupSize;
        // 创建Gson对象，转换的时候会用到
        Gson gson = new Gson();
        // colorSize and bgSize are stored next to the arrays, and the selection and indexing code
        // reads them instead of the array lengths, so keep them equal to the lengths of colors and
        // backgrounds when editing this table.
        String configStr = "{\"version\":1,\"colorList\":[{\"id\":0,\"colors\":[\"#ffF78097\",\"#ffDB3A5A\",\"#ff9CC4BF\",\"#ff48AEA2\",\"#ff6AC9EF\",\"#ff364E7F\",\"#ffD35AAA\",\"#ffFFE2DD\",\"#ff9BD19D\",\"#ff41B0DC\",\"#ffED98A7\",\"#ffEAE0E5\"],\"backgrounds\":[{\"color\":\"#ff3F2F43\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffC1E4E7\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":1,\"colors\":[\"#ffED6594\",\"#ffFEBE11\",\"#ff8EC5E4\",\"#ff9E1D55\",\"#ff237DAC\",\"#ff433988\",\"#ff9F9AC6\",\"#ffF7A090\",\"#ff4DA381\",\"#ffD78FDA\",\"#ffFFDB7F\",\"#ffEF442A\"],\"backgrounds\":[{\"color\":\"#ff292E46\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffE5D3E1\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":2,\"colors\":[\"#ffE97A64\",\"#ffBF265A\",\"#ffEEB940\",\"#ff61AD53\",\"#ff009FA7\",\"#ff8AEAEA\",\"#ff77A5F2\",\"#ff004867\",\"#ff9ED866\",\"#ffDE5057\",\"#ff52A0AD\",\"#ffC3814B\"],\"backgrounds\":[{\"color\":\"#ff1B383F\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffCCE4C8\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":3,\"colors\":[\"#ffF78E2C\",\"#ffFFC723\",\"#ffD8D13E\",\"#ff64D4A8\",\"#ff78C4F4\",\"#ffBD6696\",\"#ffC77851\",\"#ff007966\",\"#ff53697A\",\"#ffF6E590\",\"#ff009879\",\"#ff4D4D62\"],\"backgrounds\":[{\"color\":\"#ffF3ECB2\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffF3ECB2\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":4,\"colors\":[\"#ffE45222\",\"#ffED7581\",\"#ffF87C52\",\"#ffFFD648\",\"#ff64BBCF\",\"#ff66738C\",\"#ff874F54\",\"#ff78A1E9\",\"#ffAE9F48\",\"#ffF29666\",\"#ff8CD975\",\"#ff473E47\"],\"backgrounds\":[{\"color\":\"#ff3D3333\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffF3E1BC\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":5,\"colors\":[\"#ffA800FF\",\"#ffF90D8B\",\"#ffFF0000\",\"#ffFFA50B\",\"#ffFFF800\",\"#ff09FFD6\",\"#ff0024FF\",\"#ff009EFF\",\"#ff740065\",\"#ff0CFF00\",\"#ffFFDF00\",\"#ffD5FF05\"],\"backgrounds\":[{\"color\":\"#ff111111\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":1},{\"id\":6,\"colors\":[\"#ff9A3594\",\"#ffC372A2\",\"#ff6F4BA2\",\"#ffB5AD56\",\"#ff194535\",\"#ff79A03F\",\"#ffE0C5DF\",\"#ffA33322\",\"#ffD82727\",\"#ffE8E5C8\",\"#ffDCD5FF\",\"#ff5E4C6E\"],\"backgrounds\":[{\"color\":\"#ff302536\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffD8BFE6\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":7,\"colors\":[\"#ff5F4B8E\",\"#ff9F8DD4\",\"#ff00715C\",\"#ff00C09D\",\"#ffFF6A4D\",\"#ffFBCE39\",\"#ffD164A6\",\"#ff874B86\",\"#ff1F4491\",\"#ffFBB380\",\"#ffB8E0CD\",\"#ffE3D3B3\"],\"backgrounds\":[{\"color\":\"#ff3A2F47\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffCFF1F0\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":8,\"colors\":[\"#ff80C342\",\"#ffA9E6C9\",\"#ffEF8031\",\"#ffF7DE08\",\"#ff00B8DE\",\"#ffE2257D\",\"#ffE66092\",\"#ff414996\",\"#ff956B29\",\"#ffEDC386\",\"#ffF9AF19\",\"#ffE3F0D4\"],\"backgrounds\":[{\"color\":\"#ff303F39\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffF0E9AE\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":12,\"bgSize\":2},{\"id\":9,\"colors\":[\"#ffE3747A\",\"#ffFDE09E\",\"#ffD0E6BB\",\"#ff95CD8B\",\"#ff10A9B0\",\"#ffA5BDC1\"],\"backgrounds\":[{\"color\":\"#ff243933\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffC4DEB0\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":10,\"colors\":[\"#ff80C342\",\"#ffDEEBB4\",\"#ffEDC386\",\"#ff00B8DE\",\"#ff424883\",\"#ff956B29\"],\"backgrounds\":[{\"color\":\"#ff343143\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffC6DEE6\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":11,\"colors\":[\"#ffED6594\",\"#ffF7A090\",\"#ffFFDB7F\",\"#ff8EC5E4\",\"#ff9F9AC6\",\"#ffD78FDA\"],\"backgrounds\":[{\"color\":\"#ff3A1F3B\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffEDDAE8\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":12,\"colors\":[\"#ff10A9B0\",\"#ffA5BDC1\",\"#ffD0E6BB\",\"#ff95CD8B\",\"#ffCAAC93\",\"#ff0B5677\"],\"backgrounds\":[{\"color\":\"#ff202F2F\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffCFDDBF\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":13,\"colors\":[\"#ff997A9F\",\"#ff82528A\",\"#ffFFBF00\",\"#ffEE9202\",\"#ffF0CE89\",\"#ffD2D95E\"],\"backgrounds\":[{\"color\":\"#ff302737\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffD4C6DC\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":14,\"colors\":[\"#ffC62C69\",\"#ffD25227\",\"#ffFBB03B\",\"#ff86C269\",\"#ff8DD6EF\",\"#ff6D2348\"],\"backgrounds\":[{\"color\":\"#ff39252B\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffBBD7E5\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":16,\"colors\":[\"#ffA800FF\",\"#ffF90D8B\",\"#ffFFA50B\",\"#ffFFF800\",\"#ff09FFD6\",\"#ff0024FF\"],\"backgrounds\":[{\"color\":\"#ff0A0A0A\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":1},{\"id\":17,\"colors\":[\"#ff9CC4BF\",\"#ff9BD19D\",\"#ffF78097\",\"#ff6AC9EF\",\"#ffDE60B3\",\"#ffFEEBE8\"],\"backgrounds\":[{\"color\":\"#ff1D343C\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffBBDEDB\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":18,\"colors\":[\"#ffEF442A\",\"#ffFEBE11\",\"#ff6ABD45\",\"#ff237DAC\",\"#ff9E1D55\",\"#ff433988\"],\"backgrounds\":[{\"color\":\"#ff0F0F0F\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0},{\"color\":\"#ffC2C6E6\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":2},{\"id\":19,\"colors\":[\"#ffBD6696\",\"#ffC77851\",\"#ffF78E2C\",\"#ffFFC723\",\"#ffF6E590\",\"#ffD8D13E\"],\"backgrounds\":[{\"color\":\"#ff3E224A\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":1},{\"id\":20,\"colors\":[\"#ffD3215E\",\"#ffE3747A\",\"#ffFCD8D1\",\"#ffFDE09E\",\"#ffC6F0F1\",\"#ffDFDBFF\"],\"backgrounds\":[{\"color\":\"#ff0A0A0A\",\"head\":\"#ff000000\",\"foot\":\"#ff000000\",\"type\":0}],\"colorSize\":6,\"bgSize\":1}]}";
        // 使用fromJson转换
        // configStr是json字符串，ColorConfigInfo是与json字符串对应的Bean类。
        colorConfig = gson.fromJson(configStr, ColorConfigInfo.class);
    }

    /**
     * Selects bestColor from the parsed palettes and returns it; if colorConfig is null, the
     * previous choice (initially null) comes back unchanged.
     */
    public ColorConfigInfo.Color init() {
        if (colorConfig != null) {
            bestColor = getBestColor(colorConfig.values(), groupSize);
        }
        return bestColor;
    }

    private ColorConfigInfo.Color getBestColor(List<ColorConfigInfo.Color> colorConfigs, int groupSize) {
        // The first palette seeds min, so the list must not be empty; get(0) throws on an empty
        // list.
        ColorConfigInfo.Color color = colorConfigs.get(0);
        List<ColorConfigInfo.Color> bestList = new ArrayList<>();
        int min = color.colorSize - groupSize;
        // The first pass finds the smallest non-negative surplus of colours over groupSize. For
        // example, with groupSize 6, palette 0 starts min at 12-6=6, and the 6-colour palettes
        // then lower it to 0.
        for (ColorConfigInfo.Color config : colorConfigs) {
            int sizeSub = config.colorSize - groupSize;
            if (sizeSub < 0) continue;
            if (sizeSub < min) {
                min = sizeSub;
            }
        }

        // The second pass keeps every palette with exactly that surplus: the eleven 6-colour
        // palettes for a groupSize of 6 or less, and the nine 12-colour palettes for a groupSize
        // from 7 to 12.
        for (ColorConfigInfo.Color config : colorConfigs) {
            int sizeSub = config.colorSize - groupSize;
            if (sizeSub == min) {
                bestList.add(config);
            }
        }

        int size = bestList.size();
        // Takes bgSize from the palette at colorPosition, which is the one handed out last in
        // sequential mode, to tell whether its backgrounds are exhausted.
        ColorConfigInfo.Color colorConfig = bestList.get(colorPosition);
        int totalBgSize = colorConfig.bgSize;

        int colorIndex = colorPosition;
        if (isRandom) {
            // Math.random() lies in [0,1), so the index falls in 0..size-1; colorPosition and
            // bgPosition are left unchanged.
            colorIndex = (int) (size * Math.random());
        } else {
            // After getBackground has been called bgSize times, move to the next palette, wrap to
            // 0 after the last, and restart background counting. For example, with bgSize 2, the
            // sequence init, getBackground, getBackground, init returns bestList[1]; before those
            // two calls, repeated init calls return the same palette.
            if (bgPosition >= totalBgSize) {
                colorPosition++;
                colorPosition = colorPosition % size;
                bgPosition = 0;
                colorIndex = colorPosition;
            }
        }
        if (colorIndex < size) {
            return bestList.get(colorIndex);
        }
        return null;
    }


    /**
     * Copies the first groupSize colour strings of bestColor into a new array of exactly groupSize
     * entries; extra colours are dropped, and if the palette is shorter, the trailing slots stay
     * null.
     */
    public String[] getColors() {
        if (bestColor != null) {
            String[] colorStrings = bestColor.colors;
            String[] groupColors = new String[groupSize];
            for (int i = 0; i < colorStrings.length; i++) {
                if (i >= groupSize) break;
                groupColors[i] = colorStrings[i];
            }
            return groupColors;
        } else {
            return null;
        }
    }

    public ColorConfigInfo.Background getBackground() {
        if (bestColor != null) {
            int bgSize = bestColor.bgSize;
            int bgIndex = bgPosition;
            if (isRandom) {
                // A uniformly random index in 0..bgSize-1, chosen without regard to bgPosition.
                bgIndex = (int) (bgSize * Math.random());
            }
            // Incremented on every call in both modes because init reads it to decide when to
            // advance; in sequential mode, a third call on a 2-background palette gets index 2 and
            // returns null.
            bgPosition += 1;
            // Out-of-range indexes, including any index when bgSize is 0, return null instead of
            // reading the list.
            if (bgIndex >= 0 && bgIndex < bgSize) {
                return bestColor.backgrounds.get(bgIndex);
            }
        }
        return null;
    }


    /**
     * Serialises the background colours of bestColor as a JSON array of signed ARGB ints
     * (#ff000000 would become -16777216); strings that Color.parseColor rejects are skipped, so
     * the array can be shorter than the background list.
     */
    public String getBackgroundArray() {
        if (bestColor != null) {
            JSONArray jsonArray = new JSONArray();
            for (ColorConfigInfo.Background background : bestColor.backgrounds) {
                try {
                    jsonArray.put(Color.parseColor(background.color));
                } catch (Exception ignored) {
                }
            }
            return jsonArray.toString();
        } else {
            return null;
        }
    }

    /**
     * Takes effect on the next init or getBackground call; switching to sequential mode continues
     * from the current colorPosition and bgPosition.
     */
    public void setRandom(boolean random) {
        isRandom = random;
    }


}
