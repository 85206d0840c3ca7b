/*
 * Checks how JSONParser turns a Gson-parsed map into a UIObject tree. The input comes from
 * EngineTestSupport.parse, which swaps single quotes for double quotes and yields Double numbers.
 * One test checks how a node's keys are split between attributes, params and private params.
 * Another checks how nested objects and lists are converted, and the last checks a node that has
 * no params.
 */
package com.fenvitor.player.library.ui.engine;

import static com.fenvitor.player.library.ui.engine.EngineTestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void nodeKeysOtherThanTypenameAndParamsArePrivateParams() {
        // Only typename becomes an attribute and params becomes a UIObject; every other top-level
        // key ('bottom', 'main') goes to private params.
        UIObject node = parse("{'typename': 'player_view', 'bottom': 'player_controls_1',"
                + " 'main': {'typename': 'carousel', 'params': {'content': []}}, 'params': {'hide_banner': true}}");

        assertEquals("player_view", node.getAttributeStringValue("typename", null));
        assertEquals(true, node.getParams().getAttribute("hide_banner").getValue());
        // 'bottom' is in neither the node's attributes nor its params.
        assertNull(node.getAttribute("bottom"));
        assertNull(node.getParams().getAttribute("bottom"));
        assertEquals("player_controls_1", node.getPrivateParams().getAttributeStringValue("bottom", null));
        // A node kept in private params is itself parsed into a UIObject with its own typename and
        // params.
        UIObject main = (UIObject) node.getPrivateParams().getAttribute("main").getValue();
        assertEquals("carousel", main.getAttributeStringValue("typename", null));
        assertTrue(((List<?>) main.getParams().getAttribute("content").getValue()).isEmpty());
    }

    @Test
    public void nestedObjectsAndListsBecomeUIObjectsAndStringLists() {
        UIObject node = parse("{'typename': 'carousel', 'params': {'delimiter_size': 8, 'streams': ['a', 2],"
                + " 'target': {'typename': 'program_channel', 'params': {'channel_id': 'c1'}},"
                + " 'style': {'color': '#FFFFFF'},"
                + " 'content': [{'typename': 'article_preview', 'id': 'x', 'params': {'title': 'T'}}]}}");
        UIObject params = node.getParams();

        // Gson reads 8 as a Double, yet the string read back is "8", not "8.0".
        assertEquals("8", params.getAttributeStringValue("delimiter_size", null));
        // A list becomes a list of strings, so the number 2 in ['a', 2] comes back as "2".
        assertEquals(Arrays.asList("a", "2"), params.getAttribute("streams").getValue());
        UIObject target = (UIObject) params.getAttribute("target").getValue();
        assertEquals("c1", target.getParams().getAttributeStringValue("channel_id", null));
        // a plain object (no typename) keeps its keys as attributes
        UIObject style = (UIObject) params.getAttribute("style").getValue();
        assertEquals("#FFFFFF", style.getAttributeStringValue("color", null));
        // An object without a typename keeps its keys as plain attributes, and none of them move
        // to private params.
        assertNull(style.getPrivateParams().getAttribute("color"));
        @SuppressWarnings("unchecked")
        List<UIObject> content = (List<UIObject>) params.getAttribute("content").getValue();
        assertEquals("article_preview", content.get(0).getAttributeStringValue("typename", null));
        assertEquals("T", content.get(0).getParams().getAttributeStringValue("title", null));
        // 'id' on a content item lands in that item's private params, like any node key other than
        // typename and params.
        assertEquals("x", content.get(0).getPrivateParams().getAttributeStringValue("id", null));
    }

    @Test
    public void nodeWithoutParamsHasNullParamsAndEmptyPrivateParams() {
        UIObject node = parse("{'typename': 'carousel'}");

        // Without a 'params' key, getParams() is null, but private params still exist and do not
        // hold typename.
        assertNull(node.getParams());
        assertNull(node.getPrivateParams().getAttribute("typename"));
    }
}
