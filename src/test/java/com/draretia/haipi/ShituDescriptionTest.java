/*
 * Follows the picture-and-text description from the publish screen to the template list and into
 * the editor. There a group gets a title and a photo, and confirm generates HTML that goes back to
 * the publish screen. compose is package-visible so the publish test fills a description the same
 * way. setUp clears the static Bimp.drr list and the FileProvider roots so that pictures from an
 * earlier test do not carry over.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draretia.haipi.cuscamera.ShituFastRukuActivity;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.entity.TitlePic;
import com.draretia.haipi.library.takepicture.Bimp;
import com.draretia.haipi.richeditor.RichEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The picture-and-text description, styled by a template of the tier, goes back to the publish screen. */
@RunWith(RobolectricTestRunner.class)
public class ShituDescriptionTest {
    @Before
    public void setUp() {
        TestSupport.forgetFileProviderRoots();
        Bimp.drr.clear();
    }

    /** In the description editor: titles the first group, photographs a picture into it, generates the description; answers it. */
    static String compose(Activity editor, String title) throws Exception {
        ListView groups = editor.findViewById(R.id.listview);
        // The first group's row is built straight from the adapter, so its title field and picture
        // grid can be used without a layout pass.
        View group = groups.getAdapter().getView(0, null, groups);
        ((EditText) group.findViewById(R.id.et_title)).setText(title);
        GridView pictures = group.findViewById(R.id.gv_pic);
        // The first grid cell opens a dialog whose first entry takes a photo; takePhoto then
        // answers it with a green JPEG at the given path.
        ShituPublishTest.takePhoto(editor, () -> {
            pictures.performItemClick(null, 0, 0);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }, "/haipi_shitu.jpg", Color.GREEN);
        // Waits until the photo is in the first TitlePic's list, so the generated HTML includes
        // it.
        TestSupport.waitFor(() -> ((TitlePic) groups.getAdapter().getItem(0)).getList().size() == 1);
        return generate(editor);
    }

    private static String generate(Activity editor) {
        RichEditor html = editor.findViewById(R.id.editor);
        // Clearing the editor first means the wait below ends only on HTML produced by this
        // confirm, not on HTML left from before.
        html.setHtml("");
        editor.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> !html.getHtml().isEmpty());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.view2).getVisibility());
        return html.getHtml();
    }

    /** Picks the row of the template list that the screen shows, after it has loaded. */
    private static void pick(Activity styles, int row) {
        ListView list = styles.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        list.performItemClick(null, row, row);
    }

    @Test
    public void templateStyledDescriptionGoesBackToThePublishScreen() throws Exception {
        ShituFastRukuActivity fast = ShituPublishTest.photographed(ShiTuType.STANDARD, Color.BLACK);
        fast.findViewById(R.id.tv_picText).performClick();
        Activity styles = TestSupport.start(TestSupport.next(fast));
        pick(styles, 0);
        Activity editor = TestSupport.start(TestSupport.next(styles));
        String html = compose(editor, "面料细节");
        // The first template gives a white background, the title comes out bold, and the /upload/
        // path shows that the picture was uploaded.
        assertTrue(html, html.contains("background:#FFFFFF") && html.contains("<b>面料细节</b>") && html.contains("/upload/"));

        editor.findViewById(R.id.btn_edit).performClick();
        editor.findViewById(R.id.btn_select).performClick();
        Intent select = TestSupport.next(editor);
        Activity again = TestSupport.start(select);
        pick(again, 1);
        // Picking the second template answers its id, 72, as the list's result.
        assertEquals("72", shadowOf(again).getResultIntent().getStringExtra("descriptionTemplateId"));
        RichEditor shown = editor.findViewById(R.id.editor);
        shown.setHtml("");
        // The template list's result is handed to the editor by hand; the wait then sees the
        // editor regenerate with the second template's background.
        shadowOf(editor).receiveResult(select, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        TestSupport.waitFor(() -> shown.getHtml().contains("background:#EAF7EE"));

        editor.findViewById(R.id.btn_ok).performClick();
        // Confirm closes both the editor and the template list it was opened from.
        assertTrue(editor.isFinishing() && styles.isFinishing());
        fast.findViewById(R.id.tv_picText).performClick();
        Intent reopened = TestSupport.next(fast);
        assertEquals(TestActivity.class.getName(), reopened.getComponent().getClassName());
        // Reopening the description now carries the HTML last shown in the editor.
        assertEquals(shown.getHtml(), reopened.getStringExtra("description"));
    }
}
