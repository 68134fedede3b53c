/*
 * Assorted static helpers: Swing font defaults, array reversal and trimming, MD5 and SHA-512 hex
 * digests, operating-system detection, text file reading and writing, link extraction, running a
 * command, and string and font-style conversions. The helpers are independent of one another
 * except limit, which calls reverse. isWindows8 is the only one that keeps state, caching its
 * answer in two static fields.
 */
package mivaza.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import mivaza.ErrorReporting;

public class Utils
{
    /**
     * Replaces every UI default whose value is a FontUIResource with plain 12-point SansSerif;
     * components created after the call use it.
     */
    public static void setUIFont()
    {
        FontUIResource f = new FontUIResource("SansSerif", Font.PLAIN, 12);
        Enumeration keys = UIManager.getDefaults().keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if(value != null && value instanceof FontUIResource) {
                UIManager.put(key, f);
            }
        }
    }
    
    public static Object[] reverse(Object[] arr)
    {
        // Arrays.asList is backed by arr, so Collections.reverse reverses arr itself, and
        // toArray(arr) hands back that same array because it is big enough; the caller's array is
        // changed in place.
        List<Object> list = Arrays.asList(arr);
        Collections.reverse(list);
        return list.toArray(arr); 
    }
    
    /**
     * Keeps the last size elements in their original order, e.g. {"a","b","c","d"} with size 2
     * gives {"c","d"}. Returns arr itself when it is already short enough; arr is left unchanged.
     */
    public static String[] limit(String[] arr, int size)
    {
        if(arr.length <= size) return arr;

        // Cloned because reverse works in place; after reversing, the first size entries are the
        // last size originals in backwards order.
        arr = (String[]) reverse(arr.clone());
        String[] newarr = new String[size];
        
        int i = 0;
        for(String word : arr) {
            newarr[i] = word;
            i++;
            
            if(i == size) 
                break;
        }
        
        // Reversing the copied entries again restores their original order.
        newarr = (String[]) reverse(newarr);
        return newarr;
    }
    
    public static String md5(String text)
    {
        try {
            byte[] bytesOfMessage = text.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5sum = md.digest(bytesOfMessage);
            // Signum 1 keeps the number positive; toString(16) drops leading zero digits, so a
            // digest starting with byte 0x0a yields 31 characters and gets one "0" put back in
            // front.
            BigInteger bigInt = new BigInteger(1,md5sum);
            String output = bigInt.toString(16);
            
            if(output.length() == 31)
                    output = "0" + output;
            
            return output;
        } catch (NoSuchAlgorithmException e) {
            ErrorReporting.throwError(e);
        } catch (UnsupportedEncodingException e) {
            ErrorReporting.throwError(e);
        } 
        
        // Reached only when hashing fails; the input text itself is returned then.
        return text;
    }
    
    public static String sha(String text)
    {
        try {
            MessageDigest messageDigest=MessageDigest.getInstance("SHA-512");
            // getBytes() here uses the platform default charset, while md5 uses UTF-8.
            messageDigest.update(text.getBytes());
            
            byte[] digest = messageDigest.digest();
            String out = "";
            for (byte b : digest) {
                // toHexString sign-extends negative bytes, so byte -1 gives "ffffffff" and byte 10
                // gives "a"; padding and keeping the last two characters yields "ff" and "0a",
                // giving 128 hex characters for the 64-byte digest.
                String s = Integer.toHexString(b);
                while(s.length() < 2) 
                    s = "0" + s;
                
                s = s.substring(s.length()-2);
                out += s;
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm gives an empty string, with no error report.
            return "";
        } 
    }
    
    private static boolean set = false;
    private static boolean windows8 = false;
    
    public static boolean isWindows8()
    {
        // The first call decides and stores the answer in set and windows8; later calls return the
        // stored value without reading system properties.
        if(set)
            return windows8;

        // True only when os.name contains "Windows" and os.version equals "6.2" ignoring case.
        if(System.getProperty("os.name").contains("Windows") && 
           System.getProperty("os.version").equalsIgnoreCase("6.2")) {
            set = true;
            windows8 = true;
            return true;
        } else {
            set = true;
            windows8 = false;
            return false;
        }
    }
    
    public static String readFile(String file)
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            String ls = System.getProperty("line.separator");
            
            // readLine strips line endings, so each line gets the system separator back, including
            // the last one: a file holding "a\nb" comes back as "a", separator, "b", separator.
            while((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }
            
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            ErrorReporting.throwError(e);
        } catch (IOException e) {
            ErrorReporting.throwError(e);
        }
        
        // Returned after a read failure has been reported.
        return "";
    }
    
    public static void saveFile(String file, String content)
    {
        try {
            System.out.print(file);
            File file2 = new File(file);
            if (!(file2.exists())) {
                try {
                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // PrintWriter truncates an existing file, and println adds a line separator after the
            // content.
            PrintWriter out=new PrintWriter(file);
            out.println(content);
            
            out.close();
        } catch (FileNotFoundException e) {
            ErrorReporting.throwError(e);
        }
    }
    
    public static String getLinkFromString(String text)
    {	
        if(!text.contains("www.") && !text.contains("http://")
                                                    && !text.contains("https://"))
            return "";
        
        text = text.replaceAll("\n", " ");
        if(text.contains(" ")) {
            String[] words = text.split(" ");
            for(String word : words) {

                if(word.startsWith("www.")) {
                    word = "http://" + word;
                }

                if(word.startsWith("http://"))
                    return word;
                else if(word.startsWith("https://"))
                    return word;
            }
            
            return text;
        } else {
            return text.startsWith("www.") ? "http://" + text : text;
        }
    }
    
    /**
     * Runtime.exec(String) splits cmd on whitespace, so quotes do not group arguments; only
     * standard output is read, and the \A delimiter makes the whole output one token, giving ""
     * when there is none.
     */
    public static String execCmd(String cmd) throws IOException {
        InputStream in = Runtime.getRuntime().exec(cmd).getInputStream();
        Scanner s = new Scanner(in).useDelimiter("\\A");
        String resp = s.hasNext() ? s.next() : "";
        in.close();
        s.close();
        
        return resp;
    }
    
    public static boolean isNumeric(String str)  
    {  
        // Optional minus, digits, then an optional dot with digits: "-12" and "3.5" pass, while
        // ".5", "+1" and "1e3" fail.
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    
    public static boolean isEven(double num)
    {
        // True for any value with no remainder mod 2: 4.0 and -4.0 give true, 3.0 and 2.5 give
        // false.
        if(num % 2 == 0) return true;
        else return false;
    }
    
    public static String getHex(Color color)
    {
        // Drops alpha and pads to six digits; Color(0x12, 0x34, 0x56) gives "#123456" and
        // Color(0, 0, 0x0f) gives "#00000f".
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        hex = "#" + hex;
        
        return hex;
    }
    
    public static String convertArrayToString(String[] arr)
    {
        StringBuilder builder = new StringBuilder();
        for(String s : arr) {
            // Joins with "||" and cuts the trailing pair: {"a","b"} gives "a||b". arr needs at
            // least one element; an empty array makes the end index -2, and substring throws
            // StringIndexOutOfBoundsException.
            builder.append(s + "||");
        }
        
        return builder.toString().substring(0, builder.toString().length() -2);
    }
    
    /**
     * The four names returned here map back to the same style through getFontStyleEnum.
     */
    public static String getFontStyleString(Font font)
    {
        if(font.isBold() && !font.isItalic()) {
            return "Bold";
        } else if(!font.isBold() && font.isItalic()) {
            return "Italic";
        } else if(font.isBold() && font.isItalic()) {
            return "Bold Italic";
        } else {
            return "Normal";
        }
    }
    
    /**
     * Names match ignoring case; "Bold Italic" gives BOLD + ITALIC, the combined style flag, and
     * any other string gives Font.PLAIN.
     */
    public static int getFontStyleEnum(String style)
    {
        if(style.equalsIgnoreCase("Bold")) {
            return Font.BOLD;
        } else if(style.equalsIgnoreCase("Italic")) {
            return Font.ITALIC;
        } else if(style.equalsIgnoreCase("Bold Italic")) {
            return Font.BOLD + Font.ITALIC;
        } else {
            return Font.PLAIN;
        }
    }
    
    public static String[] getAllFonts()
    {
        // Family names of the fonts installed in the local graphics environment.
        GraphicsEnvironment e = GraphicsEnvironment
                                    .getLocalGraphicsEnvironment();
        
        return e.getAvailableFontFamilyNames();
    }
}
