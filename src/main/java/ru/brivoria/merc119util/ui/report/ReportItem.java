/*
 * Holds one name/value row of a report. viewOnlyName turns the row into a name-only line with the
 * value hidden, and boldOnlyName bolds that name only when viewOnlyName is set. When the flags are
 * not passed, viewOnlyName defaults to false and boldOnlyName to true.
 */
package ru.brivoria.merc119util.ui.report;

public class ReportItem {

    private String name;
    private String value;
    private boolean viewOnlyName;
    private boolean boldOnlyName;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getViewOnlyName() {
        return viewOnlyName;
    }

    public boolean getBoldOnlyName() {
        return boldOnlyName;
    }

    /**
     * Gives an ordinary row that shows both name and value.
     */
    public ReportItem(String _name, String _value)
    {
        viewOnlyName = false;
        boldOnlyName = true;

        name = _name;
        value = _value;
    }

    public ReportItem(String _name, String _value, boolean _viewOnlyName)
    {
        viewOnlyName = _viewOnlyName;
        boldOnlyName = true;
        name = _name;
        value = _value;
    }

    public ReportItem(String _name, String _value, boolean _viewOnlyName, boolean _boldOnlyName)
    {
        viewOnlyName = _viewOnlyName;
        boldOnlyName = _boldOnlyName;
        name = _name;
        value = _value;
    }
}
