/*
 * Maps the child elements of each MacroUserState element onto a MacroUserState for the macro user
 * state loaders. newRow supplies the empty row, and setField fills one field for each element name
 * with the current element's text.
 */
package com.dornevan.userstate.xml;

import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;

import java.util.List;

/**
 * Reads MacroUserState rows (GetMacroUserStates): MacroStateId, MacroStateCode,
 * MacroStateDescription, MacroStateColor.
 */
public class GetMacroUserStateXMLHandler extends QuatenusRowXmlHandler<MacroUserState> {

    public GetMacroUserStateXMLHandler(List<MacroUserState> states, QuatenusEncryptedResult result) {
        super(states, "MacroUserState", result);
    }

    @Override
    protected MacroUserState newRow() {
        return new MacroUserState();
    }

    @Override
    protected void setField(MacroUserState row, String name) {
        // String values are trimmed. An element name not matched here leaves the row unchanged.
        if (name.equals("MacroStateId")) {
            row.setMacroStateId(getCurrentValueAsInt());
        } else if (name.equals("MacroStateCode")) {
            row.setMacroStateCode(getCurrentValueAsString().trim());
        } else if (name.equals("MacroStateDescription")) {
            row.setMacroStateDescription(getCurrentValueAsString().trim());
        } else if (name.equals("MacroStateColor")) {
            row.setMacroStateColor(getCurrentValueAsString().trim());
        }
    }
}
