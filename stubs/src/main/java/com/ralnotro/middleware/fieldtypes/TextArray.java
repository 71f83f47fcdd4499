// Stands in for the messaging framework's TextArray: a small array of single-byte (ISO-8859-1) characters, written as a TextString is.
package com.ralnotro.middleware.fieldtypes;

public class TextArray extends TextString
{
}
