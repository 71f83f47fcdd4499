package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import java.util.ArrayList;

/**
 * A list of table templates.
 */
public class TableTemplateList extends ArrayList<TableTemplate> {
    private static final long serialVersionUID = 1L;
}
