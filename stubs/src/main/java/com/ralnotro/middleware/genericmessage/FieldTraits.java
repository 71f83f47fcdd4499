// Stands in for the messaging framework's FieldTraits: whether a field of a generic message must be present.
package com.ralnotro.middleware.genericmessage;

public class FieldTraits
{
    public static final FieldTraits MandatoryTraits = new FieldTraits(true);
    public static final FieldTraits NonDefaultedOptionalTraits = new FieldTraits(false);

    private final boolean isMandatory;

    private FieldTraits(boolean isMandatory)
    {
        this.isMandatory = isMandatory;
    }

    public boolean isMandatory()
    {
        return isMandatory;
    }
}
