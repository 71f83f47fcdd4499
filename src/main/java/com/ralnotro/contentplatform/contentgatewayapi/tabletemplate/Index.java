/*
 * Holds one index of a table template: its id number, name, IndexType, IndexProperties and the
 * ordered list of field metadata it covers. It is filled either from an index XML element, where
 * each element child names a field by its id attribute, or from an Index.Specification through the
 * package-private initialize. In both cases the fields are looked up in the owning TableTemplate,
 * so that template must already hold them, and the stored objects are the template's own entries.
 * Only the field list is exposed to callers.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents metadata of a table index
 *
 */
public class Index {
    
    /**
     * Contains the specification data for a table index.
     */
    public static class Specification {
        /**
         * Internal identifier of the table index.  The index identifier is unique
         * among the table indices in an ActivTable object.
         */
        public int number;

        /**
         * Descriptive name of the index.
         */
        public String name;

        /**
         * Type of index.
         */
        public IndexType type;
        
        /**
         * Index property (unique, duplicate, etc).
         */
        public IndexProperties properties;
        
        /**
         * List of fields in the table template that are associated with this
         * index.  The order of the elements in the list is important.
         */
        public List<UniversalFieldHelper> indexFieldSpecificationList = new ArrayList<UniversalFieldHelper>();
        
    }

    /** 
     * Default constructor
     */
    public Index() {
    }

    /**
     * Design a index according to the respective index.xml element.
     * @param tableTemplate table template that owns this index
     * @param domNode current DomNode to parse, this node represents <index>(</index>)+ 
     * @throws MiddlewareException in case that during initialization any fatal fault is seen 
     */
    public Index(TableTemplate tableTemplate, Node domNode) throws MiddlewareException {
       initialize(tableTemplate, domNode);
    }

    private void initialize(TableTemplate tableTemplate, Node domNode) throws MiddlewareException {
        this.tableTemplate = tableTemplate;

        // The node is cast to Element without a check, so it must be an element. A missing id
        // makes Integer.parseInt throw NumberFormatException, and an unknown type or property
        // string leaves that member null because the enum lookups return null.
        Element domElement = (Element)domNode;

        //
        // Extract index attributes
        //

        // Extract index number
        number = Integer.parseInt(domElement.getAttribute("id"));

        // Extract name
        name = domElement.getAttribute("name");

        // Index type
        type = IndexType.stringToIndexType(domElement.getAttribute("type"));
        
        // Index properties
        properties = IndexProperties.stringToIndexProperties(domElement.getAttribute("property"));
        
        // Extract the index fields
        for (Node childNode = domNode.getFirstChild();
             childNode != null;
             childNode = childNode.getNextSibling()) {

            // Whitespace text and comments between field elements are skipped; every element child
            // counts as a field, whatever its name.
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element element = (Element)childNode;
            int fieldId = Integer.parseInt(element.getAttribute("id"));

            // getField gives null for an id slot that holds no field, which is reported below with
            // the field id in the message.
            UniversalFieldHelper indexField = this.tableTemplate.getField(fieldId);
            if (null == indexField) {
                throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, "Failed to get the index field: " + fieldId + " from the table template\n");
            }

            // List order follows document order, which is the order of the index's key fields.
            indexFieldList.add(indexField);
        }
    }


    /**
     * Retrieve the index field list.
     * 
     * @return index field list
     */
    public List<UniversalFieldHelper> getIndexFieldList() {
        // Returns the live list, so changes made by the caller alter this index.
        return indexFieldList;
    }

    private TableTemplate tableTemplate;
    private int number;
    private String name;
    private IndexType type;
    private IndexProperties properties;
    private List<UniversalFieldHelper> indexFieldList = new ArrayList<UniversalFieldHelper>(); 
    
    /**
     * Called by TableTemplate when it builds from a Specification, after its fields are stored.
     * Only fieldId is read from each specification entry; the object kept is the template's own
     * entry for that id.
     */
    void initialize(TableTemplate tableTemplate, Index.Specification specification) throws MiddlewareException {
        this.tableTemplate = tableTemplate;

        number = specification.number;
        name = specification.name;
        type = specification.type;
        properties = specification.properties;

        for (UniversalFieldHelper indexFieldSpecification : specification.indexFieldSpecificationList) {
            UniversalFieldHelper indexField = tableTemplate.getField(indexFieldSpecification.fieldId);
            if (null == indexField) {
                throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, "Failed to get the index field: " + indexFieldSpecification.fieldId + " from the table template\n");
            }
            indexFieldList.add(indexField);
        }
    }
}
