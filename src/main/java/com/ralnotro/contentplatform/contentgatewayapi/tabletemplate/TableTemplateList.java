package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import java.util.ArrayList;

/**
 * A list of table templates, with the universal field list that the templates added to it are read with.
 */
public class TableTemplateList extends ArrayList<TableTemplate> {
    private static final long serialVersionUID = 1L;

    public TableTemplateList(UniversalFieldList universalFieldList) {
        this.universalFieldList = universalFieldList;
    }

    final UniversalFieldList universalFieldList;
}
