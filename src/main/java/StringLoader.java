/*
 * Reads a string table resource into an array sized by its leading count; any exception other than
 * end of stream is printed and yields null.
 */
import java.io.DataInputStream;
import java.io.EOFException;

public class StringLoader
{
  // Reads a short count followed by UTF strings until the end of the resource.
  public String[] readStrings(String path)
  {
    DataInputStream stream = null;
    try
    {
      stream = new DataInputStream(getClass().getResourceAsStream(path));

      int count = stream.readShort();
      String[] strings = new String[count];

      int index = 0;

      while (true)
      {
        String str = null;
        try
        {
          str = stream.readUTF();
        }
        catch (EOFException eof) {
          stream.close();
        }

        if (str == null) break;
        strings[(index++)] = str;
      }

      return strings;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
