/*
 * Plain holder describing one table: its number, name, code identifier, type, and lists of field
 * and index specifications, which start out empty.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.database.FieldSpecification;
import com.ralnotro.middleware.database.IndexSpecification;

import java.util.ArrayList;
import java.util.List;

public class TableSpecification {
	public char tableNumber;
	public String name;
	public String tableCodeIdentifier;
	public short tableType;

	public List<FieldSpecification> fieldSpecificationList = new ArrayList<FieldSpecification>();
	public List<IndexSpecification> indexSpecificationList = new ArrayList<IndexSpecification>();
}
