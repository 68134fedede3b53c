/*
 * Static helpers that show modal Swing message and yes/no/cancel dialogs with no parent window;
 * each call blocks until the user closes the dialog.
 */
package mivaza.utils;

import javax.swing.JOptionPane;

public class Alerts
{
    public static void alert(String message)
    {
        JOptionPane.showMessageDialog(null, message, "Information",
                                      JOptionPane.INFORMATION_MESSAGE);
    }
    
    public static void error(String message)
    {
        JOptionPane.showMessageDialog(null, message, "Error",
                                      JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Only Yes gives true; No, Cancel and closing the dialog all give false.
     */
    public static boolean ask(String message, String title)
    {
        int result = JOptionPane.showConfirmDialog(null, message, title,
                                                   JOptionPane.YES_NO_CANCEL_OPTION);
        
        if(result == JOptionPane.YES_OPTION)
            return true;
        else
            return false;
    }
}
