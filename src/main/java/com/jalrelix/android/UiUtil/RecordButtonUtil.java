package com.jalrelix.android.UiUtil;

import com.jalrelix.android.util.ConstantString;

import java.io.File;

public class RecordButtonUtil {

    /** Folder of the voice clips recorded for a project (RecordButton creates it on demand). */
    public static final String AUDOI_DIR = ConstantString.SAVE_REAL_PATH + File.separator + "audio";
}
