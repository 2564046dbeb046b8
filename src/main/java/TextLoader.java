/*
 * Splits a resource into lines by reading it one character at a time through a UTF-8 reader. The
 * lines are collected in a Vector, which is then copied into an array.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Reads the game's text resources.
 */
public class TextLoader {

    /**
     * The lines of a UTF-8 resource file, without their line ends. A last line without one still
     * counts; the empty text after a final line end does not.
     */
    public static String[] readLines(MIDlet midlet, String path) {
        Vector<String> lines = new Vector<>();
        try {
            Reader in = new InputStreamReader(midlet.getClass().getResourceAsStream(path), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            in.close();
        } catch (IOException e) {
            // On a read error, the complete lines read so far are still returned.
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
