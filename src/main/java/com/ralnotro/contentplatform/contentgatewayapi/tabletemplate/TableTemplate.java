/*
 * Holds the metadata of one ActivTable: a packed 16-bit id made of table number and version, a
 * name, a code identifier, a table type, a latest-version flag, field metadata stored by field id,
 * and up to 100 indexes. It is filled either from a Specification object or from an XML file whose
 * root element is ActivTable; the XML path reads the root attributes, then the FieldSet and
 * IndexSet children in document order. Index objects call back into getField while they are built,
 * so fields must be loaded before the indexes that name them. isTableTemplate is a static check
 * for whether a file is such a template, and toString formats one row that fits under
 * getUiHeading.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.consts.TableTypes;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.xmlhelper.XercesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**    
 *  class is used to hold a ActivTable's metadata.
*/                                                                          
public class TableTemplate {
    /**
     * Contains the specification data for a table template.
     * This is really just a convenient way to pass the properties
     * of a table to the initialize method in this class.
     */
    public static class Specification {
        /**
         * Stores the given lists by reference, replacing the empty lists created by the field
         * initializers.
         */
        public Specification(
                int id,
                String name,
                String codeIdentifier,
                TableTypes type,
                boolean isLatestVersion,
                List<UniversalFieldHelper> fieldSpecificationList,
                List<Index.Specification> indexSpecificationList) {
                    this.id = id;
                    this.name = name;
                    this.codeIdentifier = codeIdentifier;
                    this.type = type;
                    this.isLatestVersion = isLatestVersion;
                    this.fieldSpecificationList = fieldSpecificationList;
                    this.indexSpecificationList = indexSpecificationList;
        }
        
        /**
         * Packed table id in the form produced by getId(number, version); initialize copies it
         * unchanged.
         */
        public int id;
        public String name;
        public String codeIdentifier;
        public boolean isLatestVersion;
        public int number;
        public int version;
        public TableTypes type;
        /**
         * Each entry's fieldId becomes its slot in the template's fieldArray.
         */
        public List<UniversalFieldHelper> fieldSpecificationList = new ArrayList<UniversalFieldHelper>();
        /**
         * Each entry is turned into an Index in list order, and its field ids must also appear in
         * fieldSpecificationList.
         */
        public List<Index.Specification> indexSpecificationList = new ArrayList<Index.Specification>();
     }

    /**
     * A collection of static table template specifications.
     */
    public static Specification[] g_getTableTemplateSpecificationList ={
    };

    /**                                                                                                            
     * constructor for class TableTemplate                                                           
     * @param universalFieldList the universal field list to use when initializing the table template
     * @param specification the table template specification object that will be used to fully define the table template object
     * such as the table id, table name, type, etc                                                                          
     */                                                                                                            
    public TableTemplate(UniversalFieldList universalFieldList, Specification specification) throws MiddlewareException {                             
        // Builds the template entirely from the specification; no XML is read.
        initialize(universalFieldList, specification);                                                           
    }                                                                                                              
                                                                                                                   
    /**
    * construtor for class TableTemplate                                                                     
    */                                                                                                            
    public TableTemplate() {                                                         
    }                                                                                                              
                                                                                                           
    /**                                                                                                            
     * toString method for the table template                                                                                    
     * @return table template string (propably for ui use)                                                                  
     */
    @Override
    public String toString() {
        // Prints only the summary row, because every detail flag is false.
        return toString(false, false, false, false, false);
    }
    
    /** 
     * To display a table template a user might want to use this.
     * 
     * @return A correct table heading for how tablemanager will print.
     */
    public static String getUiHeading() {
      // Column widths match the format used by toString, so this heading followed by toString rows
      // forms an aligned table.
      return "Num   Vr Name                                     Type Late InitMax Grow    Purge Reset     Cache\n" +
             "                                                       Ver  Recs    Recs    Days  Type      Size(k)\n";
    }    
    
    /**
     * Convert the table template to a properly formatted output.
     * 
     * @param shouldDisplayFields should we display the fields
     * @param shouldDisplayIndices should we display the indices
     * @param shouldDisplayRules should we display the rules
     * @param shouldDisplayCopyOnReset should we display the copy on reset rules
     * @param shouldDisplayUndefineOnReset should we display the undefine on reset rules
     * @return string representation of the table template properly formatted
     */
    public String toString(boolean shouldDisplayFields, boolean shouldDisplayIndices, 
            boolean shouldDisplayRules, boolean shouldDisplayCopyOnReset, boolean shouldDisplayUndefineOnReset) {
        StringBuilder displayString = new StringBuilder();
        
        // Each %N.Ns pads and truncates to exactly N characters, so a 50-character name is cut to
        // 40 and every row has the same width; number and version are right-aligned, while the
        // other columns are left-aligned.
        final String displayFormat = "%4.4s %3.3s %-40.40s %-4.4s %-4.4s %-7.7s %-7.7s %-5.5s %-9.9s %-7.7s\n";
        
        // Number and version are decoded from id, and type must already be set by one of the
        // initialize methods. The last five columns have no data in this class and always print
        // NA.
        displayString.append(String.format(
                displayFormat,
                getNumber(), getVersion(), name, type.getShortDescr(), isLatestVersion ? "Yes" : "No", "NA", "NA", "NA", "NA", "NA"));        
        
        return displayString.toString();
    }

    /**                                                                                                            
     * Get the table version                      
     * @return table version - 2 bits                                                    
     */                                                                                                            
    int getVersion() {                                      
        // Decodes bits 14-13 of id, which gives a value from 0 to 3.
        return getVersion(getId());                                  
    }                                                                                                              
    
    /**                                                                                                            
     * Get the table number                      
     * @return table number - 13 bits                                                    
     */                                                                                                            
    int getNumber() {                                      
        // Decodes the low 13 bits of id, which gives a value from 0 to 8191.
        return getNumber(getId());                                  
    }                                                                                                              
    
    /**
     * Initialize the table template using a table template specification object.
     */
    private void initialize(UniversalFieldList universalFieldList, Specification specification) throws MiddlewareException {
        // clear resets only the scalar attributes; fieldArray and indexList keep whatever earlier
        // calls stored, so a second initialize adds to them.
        clear();

        id = specification.id;
        name = specification.name;
        codeIdentifier = specification.codeIdentifier;
        type = specification.type;
        isLatestVersion = specification.isLatestVersion;
        
        // find the largest field id of the specification
        int maxFieldId = 0;
        // Example: field ids 3 and 10 give maxFieldId 10 and an array of 11 slots, with null in
        // every slot that is not assigned.
        for (UniversalFieldHelper universalField : specification.fieldSpecificationList) {
            maxFieldId = Math.max(universalField.fieldId, maxFieldId);                        
        }
        
        // make sure our field array has a unique slot for each of our
        // expected fields (use the field id as the index)
        if (fieldArray.length < maxFieldId + 1) {
            // Growing copies the existing entries into the new array, so the array never shrinks
            // and keeps earlier fields.
            UniversalFieldHelper tempFieldArray[] = new UniversalFieldHelper[maxFieldId + 1];
            System.arraycopy(fieldArray, 0, tempFieldArray, 0, fieldArray.length);
            fieldArray = tempFieldArray;
        }
        
        // A later entry with the same fieldId overwrites the earlier one.
        for (UniversalFieldHelper universalField : specification.fieldSpecificationList) {
            fieldArray[universalField.fieldId] = universalField;
        }
        
        // Fields are stored before the indexes are built because Index.initialize looks up each
        // index field through getField.
        for (Index.Specification indexSpecification : specification.indexSpecificationList) {
            Index index = new Index();
            index.initialize(this, indexSpecification);
            // Indexes are appended after any that are already present; indexList has room for 100
            // in total.
            indexList[indexCount++] = index;
        }
    }

    /**
     * Creates ActivTable item from XML file                                                                
     * @param universalFieldList universal field list is needed, so we can fully initialized the table
     * @param xmlFileName filename of xml file                                                          
     * @throws MiddlewareException in case that during initialization any fatal fault is seen                                                    
     */                                                                                                            
    public void initialize(UniversalFieldList universalFieldList, String xmlFileName) throws MiddlewareException { 
        //import necessary XML parsers
        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          // do not resolve external general entities
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          // validate against the DTD where the file declares one
          factory.setValidating(true);
          factory.setFeature("http://apache.org/xml/features/validation/dynamic", true);
          DocumentBuilder parser = factory.newDocumentBuilder();
          
          // error and fatalError append their messages here rather than stopping in the handler,
          // while warning discards its argument.
          final StringBuilder errors = new StringBuilder();
          
          ErrorHandler handler = new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void warning(SAXParseException exception) throws SAXException {
                }};
                 
          // Set Parser error handler
          parser.setErrorHandler(handler);

          // Get document root element
          Document doc = parser.parse(new File(xmlFileName));
      
          // Any collected message fails the load, and all messages are joined without separators.
          if (errors.length() != 0) {
              throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, errors.toString());
          }
    
          // The root element must be named ActivTable, checked case-sensitively.
          if (!("ActivTable".equals(doc.getDocumentElement().getNodeName()))) {
              throw new MiddlewareException (StatusCode.STATUS_CODE_FAILURE, "Unable to initialize TableTemplate, invalid name: " + doc.getDocumentElement().getNodeName());
          }
            
          // Children are handled in document order. A FieldSet must come before any IndexSet whose
          // index fields it lists, because Index looks them up through getField. Elements with
          // other names are ignored, and several FieldSet elements all add to the same field
          // array.
          Node domNode = doc.getDocumentElement();
          
          // Initialize attributes of the table template
          initializeAttributes(domNode);

          // Parse the dom node child
          for (Node childNode = domNode.getFirstChild();
               childNode != null;
               childNode = childNode.getNextSibling()) {
          
              if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                  continue;
              }

              // Check if field set
              if ("FieldSet".equals(childNode.getNodeName())) {
                  // Initialize field set
                  initializeFieldList(universalFieldList, childNode);
              }
              // Check if index set
              else if("IndexSet".equals(childNode.getNodeName())) {
                  // Initialize index set
                  initializeIndexList(childNode);
              }
          }
        }
        catch(SAXException e) {
            // Parse, I/O and configuration errors are all rethrown as MiddlewareException with the
            // original message only; a NumberFormatException from attribute parsing is unchecked
            // and passes through these catches unchanged.
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
        } 
        catch (IOException e) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
        }
        catch (ParserConfigurationException e) {
				throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
        } 
    }                                                                                                              
                                                                                                                   
    /**                                                                                                            
    * Initialize attributes of the table template                                                           
    * @param domNode current dom node to parse, this node represents <ActivTable</ActivTable>  
    */                                                                                                            
    private void initializeAttributes(Node domNode) {                                                                                   
        // Element.getAttribute returns an empty string for a missing attribute, so a missing
        // number or version makes Integer.parseInt throw NumberFormatException. Example: number 5
        // and version 1 give id 5 | (1 << 13) = 8197.
        Element domElement = (Element)domNode;
        
        // Extract the table number
        int tableNumber = Integer.parseInt(domElement.getAttribute("number"));
        
        // Extract the table version
        int tableVersion = Integer.parseInt(domElement.getAttribute("version"));
        // Get the table id
        id = getId(tableNumber, tableVersion);

        // Extract the table name                        
        name = domElement.getAttribute("name");                        
        
        //We must have a code identifier
        codeIdentifier = domElement.getAttribute("codeIdentifier");                        
        // An empty or absent codeIdentifier is built from the name with the TABLE_NO_ prefix by
        // XercesHelper.makeCodeIdentifier.
        if (codeIdentifier.length() == 0) {
            //We were not given a code identifier but we need one so let's just derive one using our standard method
            codeIdentifier = XercesHelper.makeCodeIdentifier("TABLE_NO_", name);  
        }
        //Get the table type                        
        type = TableTypes.fromString(domElement.getAttribute("type"));
        
        // An absent attribute means true. Otherwise Boolean.parseBoolean gives true only for
        // "true" in any letter case, so "yes" or "1" are read as false.
        String isLatestVersionStr =  domElement.getAttribute("isLatestVersion");
        if (isLatestVersionStr.length() == 0) {
        	//if it is not set then default to assuming it is the latest version
        	isLatestVersion = true;
        } else {
        	//if it was set then use it
        	isLatestVersion = Boolean.parseBoolean(isLatestVersionStr);
        }
    }                                                                                                              
    
    /**                                                                                                     
    * Initializes table field list and fills all necessary field information                                          
    * @param universalFieldList universal field list is needed, so we can fully initialized the table
    * @param domNode - current dom node to parse, dom node represents field metadata                                                    
    * @throws MiddlewareException in case that during initialization any fatal fault is seen                                                    
    */                                                                                                            
    private void initializeFieldList(UniversalFieldList universalFieldList, Node domNode) throws MiddlewareException {         
      // Use a map in case they provide a table with two of the fields
      // in the same list
      Map<Integer, UniversalFieldHelper> fieldMap = new HashMap<Integer, UniversalFieldHelper>();
                             
      // Parse dom node structure, in order to initialize table field list
      for (Node childNode = domNode.getFirstChild();
           childNode != null;
           childNode = childNode.getNextSibling()) {
      
          if (childNode.getNodeType() != Node.ELEMENT_NODE) {
              continue;
          }

          Element element = (Element)childNode;
        
          // Extract field id
          int fieldId = Integer.parseInt(element.getAttribute("id"));
          // Every field element needs numeric id and size attributes, because a missing one makes
          // parseInt throw NumberFormatException.
          int size = Integer.parseInt(element.getAttribute("size"));
         
          // Look up the field in the universal field list
          UniversalFieldHelper universalField = universalFieldList.getUniversalField(fieldId);
                             
          // An id unknown to the universal field list stops the whole load. Fields already read in
          // this FieldSet are not stored, because the array is filled only after the loop.
          if (null == universalField) {
              throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, "Failed to get field id: " + fieldId + " from the universal field list");
          }
          
          // A field in a table can override the size
          fieldMap.put(fieldId, new UniversalFieldHelper(universalField.fieldId, universalField.name, universalField.codeIdentifier, 
              universalField.description, universalField.type, size));
      }
      
      // Example: ids 7 and 2 give maxFieldId 7, so the array needs at least 8 slots.
      int maxFieldId = 0;
      for (UniversalFieldHelper universalField : fieldMap.values()) {
          maxFieldId = Math.max(universalField.fieldId, maxFieldId);                        
      }
      
      // make sure our field array has a unique slot for each of our
      // expected fields (use the field id as the index)
      if (fieldArray.length < maxFieldId + 1) {
          // Copying keeps fields from an earlier FieldSet or an earlier initialize, so the array
          // only grows.
          UniversalFieldHelper tempFieldArray[] = new UniversalFieldHelper[maxFieldId + 1];
          System.arraycopy(fieldArray, 0, tempFieldArray, 0, fieldArray.length);
          fieldArray = tempFieldArray;
      }
      
      // An id that was already loaded by an earlier FieldSet is replaced by the new entry with its
      // new size.
      for (UniversalFieldHelper universalField : fieldMap.values()) {
          fieldArray[universalField.fieldId] = universalField;
      }
    }                                                                                                              
                                                                                                                   
    /**                                                                                                            
     * Initializes the index(es) all of the index metadata                                                             
     * @param domNode - current dom node to parse, dom node represents index metadata                                                    
     * @throws MiddlewareException in case that during initialization any fatal fault is seen                                                    
     */                                                                                                            
    private void initializeIndexList(Node domNode) throws MiddlewareException {                                                                           
        // Parse dom node structure, in order to initialize table index list
        for (Node childNode = domNode.getFirstChild();
             childNode != null;
             childNode = childNode.getNextSibling()) {

            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // Each element child is parsed as an index regardless of its name. getIndex addresses
            // indexes by this creation position, not by the id attribute that Index reads.
            // indexList holds 100 entries.
            indexList[indexCount++] = new Index(this, childNode);
        }
    }                                                                                                              
                                                                                                                   
    /**                                                                                                            
     * Is the XML file referenced by xmlFileName a template for an ActivTables, 
     * decided by a DOCTYPE line referencing XmlActivTable.dtd, otherwise by
     * parsing the file and checking the root element
     * @param xmlFileName - file to determine if it's an ActivTable
     * @return validation result                                                        
     */                                                                                                            
    public static boolean isTableTemplate(String xmlFileName) {
        // Only the first line that contains DOCTYPE is inspected. If it also names a .dtd, the
        // answer is true only when that is XmlActivTable.dtd, so a line with Other.dtd returns
        // false without parsing. A DOCTYPE line with no .dtd, or no DOCTYPE line at all, falls
        // through to a full parse.
        try {
          BufferedReader reader = new BufferedReader(
              new FileReader(xmlFileName));
          
          try {
            String line;
            while ((line = reader.readLine()) != null) {
              Pattern p = Pattern.compile(".*DOCTYPE.*");
              Matcher m = p.matcher(line);
              
              if (m.find()) {
                  p = Pattern.compile(".*\\.dtd.*");
                  m = p.matcher(line);

                  if (m.find()) {
                      p = Pattern.compile(".*XmlActivTable\\.dtd.*");
                      m = p.matcher(line);

                      if (m.find()) {
                          return true;
                      }

                      return false;
                  }
                  // DOCTYPE without a dtd, fall back to parsing the file
                  break;
              }
            }            
          }
          finally {
            // Runs on every path, including the early returns inside the loop.
            reader.close();
          }
        }
        catch (IOException e) {
          // A file that cannot be opened or read is reported as not a template rather than as an
          // error.
          return false;
        }
  
        try{
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          // do not resolve external general entities
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          // validate against the DTD where the file declares one
          factory.setValidating(true);
          factory.setFeature("http://apache.org/xml/features/validation/dynamic", true);
          DocumentBuilder parser = factory.newDocumentBuilder();
          
          final StringBuilder errors = new StringBuilder();
          
          ErrorHandler handler = new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void warning(SAXParseException exception) throws SAXException {
                }};
                 
           // Set Parser error handler
           parser.setErrorHandler(handler);

           // Get document root element
           Document doc = parser.parse(new File(xmlFileName));
           
           // Collected parse errors are thrown here only to reach the catch below, which turns
           // them into false.
           if (errors.length() != 0) {
               throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, errors.toString());
           }
       
           // Any document that parses without errors and has the root element ActivTable counts as
           // a template, even without a DOCTYPE.
           if (!("ActivTable".equals(doc.getDocumentElement().getNodeName()))) {
               return false;
           }
           return true;
        }
        catch(Exception e) {
            // Every failure, including a parser feature that cannot be set, maps to false.
            return false;
        }          
    }                                                                                                              

    /**
     * Resets the id, name, code identifier, type and latest-version flag to their defaults; fields
     * and indexes are left untouched.
     */
    void clear() {                                                                                                 
        id = 0;
        name = "";                                                                                                 
        codeIdentifier = "";
        type = TableTypes.TABLE_TYPE_REALTIME;
        isLatestVersion = true;
    }                                                                                                              

    /**
     * Gives the metadata for the field associated with fieldId
     * @param fieldId - the field to grab the metadata for
     * @return the field metadata, or null if the table has no such field
     */
    public UniversalFieldHelper getField(int fieldId) {
        // Returns null for an id within the array that holds no field. The id must be non-negative
        // and below the array length, which is the largest loaded field id plus one.
        return fieldArray[fieldId];
    }

    public String getName() {
        return name;
    }                                                                                                              

    /**
     * Fixed capacity of 100 indexes; indexCount counts the filled slots starting from 0.
     */
    private Index[] indexList = new Index[100];
    private int indexCount = 0; // # indices created
    
    public Index getIndex (short indexNumber) throws MiddlewareException {
        // indexNumber is a position in creation order, not the index's id attribute; positions at
        // or past the count are rejected with STATUS_CODE_INVALID_PARAMETER.
        if (indexNumber >= indexCount) {
            throw new MiddlewareException (StatusCode.STATUS_CODE_INVALID_PARAMETER);
        }
        
        return indexList[indexNumber];
    }
    
    /**
     * Offsets count from the most significant bit of a 16-bit id: the reserved bit is bit 15, the
     * version uses bits 14-13 and the number uses bits 12-0.
     */
    static int TABLE_ID_RESERVED_BIT_OFFSET = 0;
    static int TABLE_ID_RESERVED_BIT_LENGTH = 1;

    static int TABLE_ID_VERSION_OFFSET = TABLE_ID_RESERVED_BIT_OFFSET + TABLE_ID_RESERVED_BIT_LENGTH;
    static int TABLE_ID_VERSION_LENGTH = 2;
    
    static int TABLE_ID_NUMBER_OFFSET = TABLE_ID_VERSION_OFFSET + TABLE_ID_VERSION_LENGTH;
    static int TABLE_ID_NUMBER_LENGTH = 13;
    
    /**
     * (1 << 13) - 1 = 8191, which selects the low 13 bits.
     */
    static int TABLE_ID_NUMBER_BIT_MASK = (1 << TABLE_ID_NUMBER_LENGTH) - 1;
    /**
     * 16 - (3 + 13) = 0, so the number sits in the lowest bits.
     */
    static int TABLE_ID_NUMBER_BIT_SHIFT = 16 - (TABLE_ID_NUMBER_OFFSET + TABLE_ID_NUMBER_LENGTH);
    
    /**
     * (1 << 2) - 1 = 3.
     */
    static int TABLE_ID_VERSION_BIT_MASK = (1 << TABLE_ID_VERSION_LENGTH) - 1;
    /**
     * 16 - (1 + 2) = 13.
     */
    static int TABLE_ID_VERSION_BIT_SHIFT = 16 - (TABLE_ID_VERSION_OFFSET + TABLE_ID_VERSION_LENGTH);

    /**
     * The inputs are not masked, so the number must be under 8192 and the version under 4 for
     * getNumber and getVersion to read them back; a larger number spills into the version bits.
     * Example: getId(5, 1) = 5 | 8192 = 8197.
     */
    public static int getId(int number, int version) {
        return (number << TABLE_ID_NUMBER_BIT_SHIFT) | 
                (version << TABLE_ID_VERSION_BIT_SHIFT) ;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: 8197 & 8191 = 5.
     */
    private int getNumber(int id) {
        return (id >> TABLE_ID_NUMBER_BIT_SHIFT) & TABLE_ID_NUMBER_BIT_MASK;
    }

    /**
     * Example: (8197 >> 13) & 3 = 1.
     */
    private int getVersion(int id) {
        return (id >> TABLE_ID_VERSION_BIT_SHIFT) & TABLE_ID_VERSION_BIT_MASK;
    }

    private int id;
    private String name;
    /**
     * codeIdentifier, isLatestVersion and type are public, so callers can change them directly as
     * well as through setLatestVersion.
     */
    public String codeIdentifier;
	public boolean isLatestVersion;      
    public TableTypes type;    

    //the array of fields
    private UniversalFieldHelper[] fieldArray = new UniversalFieldHelper[0];   

    public boolean isLatestVersion() {
		return isLatestVersion;
	}

	public void setLatestVersion(boolean isLatestVersion) {
		this.isLatestVersion = isLatestVersion;
	}

}
