/*
 * Shows rich-editor content read-only: both constructors end in the two-argument one, which runs a
 * script setting the editor element's contentEditable to false right after setup.
 */
package com.draretia.haipi.richeditor;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Read-only RichEditor: shows html that cannot be edited.
 */
public class RichEditorNoEdit extends RichEditor {

    public RichEditorNoEdit(Context context) {
        this(context, null);
    }

    public RichEditorNoEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        exec("RE.editor.contentEditable='false';");
    }
}
