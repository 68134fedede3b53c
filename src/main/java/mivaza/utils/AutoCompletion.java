package mivaza.utils;

import javax.swing.JComboBox;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Makes typing into a combo box complete to the first matching item.
 */
public class AutoCompletion
{
    public static void enable(JComboBox<String> comboBox)
    {
        AutoCompleteDecorator.decorate(comboBox);
    }
}
