/*
 * Drives RuleConfig from inline JSON configs. Each test starts the core, loads a config of named
 * filters, optional variables and parameters, and reads parameters back through getValue. A
 * parameter's conditionalValues are tried in order, and each names filters that must all pass; the
 * default value is read when no entry passes. Filters are objects of key conditions that use the
 * $not, $or, $between and $gte operators, and variables such as $random supply keys of their own.
 */
package com.ixtafen.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.IxtafenCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuleConfigTest {

    @Test
    public void firstConditionalValueWhoseFiltersAllPassWins() throws Exception {
        // Each test starts the core itself, so no test depends on another having run first.
        IxtafenCore.init(RuntimeEnvironment.getApplication());
        String config = "{"
                + "\"filters\":{"
                + "  \"android\":{\"platform\":\"android\"},"
                + "  \"not_android\":{\"$not\":{\"platform\":\"android\"}},"
                + "  \"mobile\":{\"$or\":{\"platform\":[\"ios\",\"android\"]}},"
                + "  \"test_only\":{\"isTest\":true}},"
                + "\"parameters\":{"
                + "  \"ad_card_url\":{\"valueType\":\"string\",\"defaultValue\":\"def\",\"conditionalValues\":["
                + "    {\"title\":\"other\",\"filters\":[\"not_android\"],\"value\":\"u_other\"},"
                + "    {\"title\":\"test\",\"filters\":[\"android\",\"test_only\"],\"value\":\"u_test\"},"
                + "    {\"title\":\"ab\",\"abtest\":true,\"exp\":\"card\",\"variant\":\"b\",\"filters\":[\"android\",\"mobile\"],\"value\":\"u_ab\"},"
                + "    {\"title\":\"android\",\"filters\":[\"android\"],\"value\":\"u_android\"}]},"
                + "  \"ad_none_url\":{\"valueType\":\"string\",\"defaultValue\":\"def\",\"conditionalValues\":["
                + "    {\"title\":\"unknown\",\"filters\":[\"no_such_filter\"],\"value\":\"x\"}]}}}";
        RuleConfig.init(new JSONObject(config), false);

        // Expecting u_ab means that on this host the first two entries fail (not_android, and
        // android with test_only), while the ab entry, which sits ahead of the plain android one,
        // passes both its filters; the order of conditionalValues decides the winner.
        ValueInfo card = RuleConfig.getValue("ad_card_url");
        assertEquals("u_ab", card.getString());
        assertTrue(card.isABTest);
        // The A/B name asserted here joins the entry's exp and variant with an underscore: card
        // and b give card_b.
        assertEquals("card_b", card.abTestName);
        // An unknown filter never passes, so the default is what is read.
        ValueInfo none = RuleConfig.getValue("ad_none_url");
        assertFalse(none.isABTest);
        assertEquals("def", none.getString());
        // A parameter that is absent from the config reads as null, not as a default.
        assertNull(RuleConfig.getValue("ad_missing_url"));
    }

    @Test
    public void betweenWithEqualBoundsMatchesThatValue() throws Exception {
        IxtafenCore.init(RuntimeEnvironment.getApplication());
        String config = "{"
                + "\"variables\":{\"five\":{\"$random\":[5,6]}},"
                + "\"filters\":{\"is_five\":{\"five\":{\"$between\":[5,5]}}},"
                + "\"parameters\":{\"ad_between_url\":{\"valueType\":\"string\",\"defaultValue\":\"def\",\"conditionalValues\":["
                + "  {\"title\":\"five\",\"filters\":[\"is_five\"],\"value\":\"u_five\"}]}}}";
        RuleConfig.init(new JSONObject(config), false);
        // This is asserted on every run, so the draw from $random [5,6] must come out as 5, and
        // the equal bounds [5,5] must include that value.
        assertEquals("u_five", RuleConfig.getValue("ad_between_url").getString());
    }

    @Test
    public void orNeedsOneOfItsConditionsAndTheOtherKeysStillCount() throws Exception {
        IxtafenCore.init(RuntimeEnvironment.getApplication());
        String config = "{"
                + "\"filters\":{"
                + "  \"or_then_other\":{\"$or\":{\"platform\":\"android\"},\"version\":\"no_such_version\"},"
                + "  \"either\":{\"$or\":{\"platform\":\"ios\",\"days\":{\"$gte\":0}}}},"
                + "\"parameters\":{\"ad_or_url\":{\"valueType\":\"string\",\"defaultValue\":\"def\",\"conditionalValues\":["
                + "  {\"title\":\"other\",\"filters\":[\"or_then_other\"],\"value\":\"u_other\"},"
                + "  {\"title\":\"either\",\"filters\":[\"either\"],\"value\":\"u_either\"}]}}}";
        RuleConfig.init(new JSONObject(config), false);
        // or_then_other fails even though its $or passes, because its version key is still checked
        // beside the $or. either passes because one of its $or conditions (days at or above 0)
        // holds while platform ios does not.
        assertEquals("u_either", RuleConfig.getValue("ad_or_url").getString());
    }
}
