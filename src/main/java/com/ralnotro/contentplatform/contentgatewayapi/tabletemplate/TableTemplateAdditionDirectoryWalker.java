/*
 * Directory walker for table templates: each file the walk meets that TableTemplate.isTableTemplate
 * accepts is read with the list's UniversalFieldList and added to the given TableTemplateList.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.filesystem.DirectoryWalker;

/**
 * Directory walker for Table Templates; it adds every table template file it visits to the list
 *
 */
public class TableTemplateAdditionDirectoryWalker extends DirectoryWalker {

    public TableTemplateAdditionDirectoryWalker(
            TableTemplateList tableTemplateList) {
        this.tableTemplateList = tableTemplateList;
    }

    @Override
    protected void onFile(String fileName, String basicFileName) throws MiddlewareException {
        if (TableTemplate.isTableTemplate(basicFileName)) {
            TableTemplate tableTemplate = new TableTemplate();
            tableTemplate.initialize(tableTemplateList.universalFieldList, basicFileName);
            tableTemplateList.add(tableTemplate);
        }
    }

    private TableTemplateList tableTemplateList;
}
