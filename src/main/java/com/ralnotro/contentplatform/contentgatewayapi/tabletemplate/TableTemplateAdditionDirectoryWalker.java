/*
 * Directory walker for table templates whose constructor ignores the given TableTemplateList and
 * whose onFile does nothing, so a walk with it changes no state.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.filesystem.DirectoryWalker;

/**
 * Directory walker for Table Templates; it ignores every file it visits
 *
 */
public class TableTemplateAdditionDirectoryWalker extends DirectoryWalker {

    public TableTemplateAdditionDirectoryWalker(
            TableTemplateList tableTemplateList) {
    }

    @Override
    protected void onFile(String fileName, String basicFileName) throws MiddlewareException {
    }
}
