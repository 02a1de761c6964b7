/*
 * Reads packed binary entries and localised strings from the jar, keeping one open stream for each
 * so that reads in rising index order skip forward instead of reopening. Entries in the resource
 * "r" are found through a table of 130 int offsets read in init. An index with its top bit set
 * names a separate resource instead. Strings come from "l", which holds a language count, locale
 * codes and, for each language, a table of 100 string offsets. init must run first, since the
 * other methods use instance and the tables it fills.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceReader
{
  private static ResourceReader instance = null;
  /**
   * Number of languages, taken from the first short of "l".
   */
  public static short count;
  /**
   * Absolute positions in "r"; a negative entry is the negated size of a separately stored
   * resource.
   */
  private static int[] offsets = null;
  private static int[] textOffsets = null;
  /**
   * Index whose data begins where stream now stands, or -2 when stream must be reopened.
   */
  private static int lastIndex = -2;
  private static DataInputStream stream = null;
  private static String resourceName = null;
  /**
   * Same cursor for textStream and textOffsets.
   */
  private static int textIndex = -2;
  private static DataInputStream textStream;
  private static Image[] images = null;

  private ResourceReader() {
  }

  public static void init() {
    if (ResourceReader.instance == null)
      ResourceReader.instance = new ResourceReader();

    try {
      ResourceReader.resourceName = "r";
      InputStream is = ResourceReader.instance.getClass().getResourceAsStream(ResourceReader.resourceName);
      ResourceReader.stream = new DataInputStream(is);

      // Sequential reads assume the stream then stands at offsets[0], as lastIndex 0 records.
      ResourceReader.offsets = new int[130];
      for (int i = 0; i < ResourceReader.offsets.length; ++i)
        ResourceReader.offsets[i] = ResourceReader.stream.readInt();

      ResourceReader.lastIndex = 0;

      is = ResourceReader.instance.getClass().getResourceAsStream("l");
      ResourceReader.textStream = new DataInputStream(is);

      // Only the count is needed here; later reads reopen "l".
      ResourceReader.count = ResourceReader.textStream.readShort();

      ResourceReader.textStream.close();
      ResourceReader.textStream = null;

      ResourceReader.textIndex = -2;
      ResourceReader.textOffsets = new int[100];
      // Config value 19 selects the language whose string table is used.
      loadIndexTable(Config.getValue(19));
    } catch (Exception exception) {
    }
  }

  /**
   * Returns the bytes of one entry, or null for index -1 or on any failure. A forward read in "r"
   * skips from the current position; anything else opens the resource anew. A packed entry leaves
   * the stream open at the next entry, while a separate resource is closed after reading.
   */
  public static byte[] readBytes(int index, String name) {
    DataInputStream stream = null;
    byte[] result = null;
    if (index != -1) {
      if (result == null) {
        try {
          if ((ResourceReader.lastIndex != -2) && (index >= ResourceReader.lastIndex)
              && (ResourceReader.resourceName.equals(name))
              && ((index & 0x80000000) == 0)) {
            int lastPos = ResourceReader.lastIndex;
            // Entries with negative offsets take no space in "r", so the stream really stands at
            // the next nonnegative offset.
            while (ResourceReader.offsets[lastPos] < 0)
              ++lastPos;

            // Example: with lastIndex 3, offsets[3] at -200 and offsets[4] at 1000, reading index
            // 6 at offset 1500 skips 500 bytes.
            ResourceReader.stream.skipBytes(ResourceReader.offsets[index]
                - ResourceReader.offsets[lastPos]);
            stream = ResourceReader.stream;
          } else {
            stream = openStream(index, name);
            // The shared stream is dropped only when the new stream is about to take its place.
            if (((index & 0x80000000) == 0) && (ResourceReader.stream != null)) {
              ResourceReader.stream.close();
              ResourceReader.stream = null;
            }
          }

          int size = getSize(index, name);
          result = new byte[size];

          stream.readFully(result);
          if ((index & 0x80000000) == 0) {
            ResourceReader.lastIndex = (index + 1);
            ResourceReader.stream = stream;
          } else {
            stream.close();
            stream = null;
          }
        } catch (Exception exception) {
        }
      }
    }
    return result;
  }

  /**
   * For a packed index, opens name and skips to the entry's offset from the start. For a top-bit
   * index, opens the resource named by the low 31 bits in decimal, so 0x80000005 opens "5".
   */
  public static DataInputStream openStream(int index, String name) {
    DataInputStream stream = null;
    if (index != -1) {
      if (stream == null) {
        try {
          String resourceName = name;
          if ((index & 0x80000000) != 0)
            resourceName = new StringBuffer().append("").append(index & 0x7FFFFFFF).toString();

          InputStream is = instance.getClass().getResourceAsStream(resourceName);
          stream = new DataInputStream(is);
          if ((index & 0x80000000) == 0)
            stream.skipBytes(offsets[index]);
        } catch (Exception exception) {
        }
      }
    }
    return stream;
  }

  /**
   * Returns null when readBytes yields nothing or the bytes cannot be decoded.
   */
  public static Image loadImage(int index, String name) {
    Image result = null;
    if (index != -1) {
      if (result == null) {
        byte[] buffer = readBytes(index, name);
        try {
          result = Image.createImage(buffer, 0, buffer.length);
        } catch (Exception exception) {
        }
      }
    }
    return result;
  }

  /**
   * A packed entry runs up to the next nonnegative offset, and a separate resource stores its size
   * negated. With offsets[5] at 1000, offsets[6] at -300 and offsets[7] at 1400, entry 5 is 400
   * bytes and 0x80000006 is 300.
   */
  public static int getSize(int index, String name) {
    int result = 0;
    if (index != -1) {
      if ((index & 0x80000000) == 0) {
        int i = index + 1;
        while (offsets[i] < 0)
          ++i;

        result = (offsets[i] - offsets[index]);
      }
      else
        result = -offsets[(index & 0x7FFFFFFF)];
    }
    return result;
  }

  /**
   * Resetting the cursors to -2 makes the next read reopen its resource from the start.
   */
  public static void closeStreams() {
    try {
      if (ResourceReader.stream != null) {
        ResourceReader.lastIndex = -2;
        ResourceReader.stream.close();
        ResourceReader.stream = null;
      }
      if (ResourceReader.textStream != null) {
        ResourceReader.textIndex = -2;
        ResourceReader.textStream.close();
        ResourceReader.textStream = null;
      }
    } catch (Exception exception) {
    }
  }

  /**
   * Skips the count, the locale codes (taken as 7 bytes each) and every language's offset table,
   * then a block prefixed by its length, and finally reads count language names.
   */
  public static String[] readLanguages() {
    String[] languages = new String[ResourceReader.count];

    try {
      // A text stream left open by getTextWithArgs is closed before it is replaced.
      if (ResourceReader.textStream != null)
        ResourceReader.textStream.close();
      InputStream is = instance.getClass().getResourceAsStream("l");
      ResourceReader.textStream = new DataInputStream(is);

      ResourceReader.textStream
          .skipBytes(ResourceReader.count * 100 * 4
              + ResourceReader.count * 7 + 2);

      int actualTextIndexTableSize = ResourceReader.textStream.readInt();
      ResourceReader.textStream
          .skipBytes(actualTextIndexTableSize);

      for (int i = 0; i < ResourceReader.count; ++i)
        languages[i] = ResourceReader.textStream.readUTF();

      ResourceReader.textStream.close();
      ResourceReader.textStream = null;

      ResourceReader.textIndex = -2;
    } catch (IOException ioexception) {
    }
    return languages;
  }

  /**
   * Compares each locale code with the microedition.locale property. The last match wins, and -1
   * means none matched.
   */
  public static int findLocaleIndex() {
    String localeProperty = "microedition.locale";
    int curLocale = -1;

    try {
      // A text stream left open by getTextWithArgs is closed before it is replaced.
      if (ResourceReader.textStream != null)
        ResourceReader.textStream.close();
      InputStream is = instance.getClass().getResourceAsStream("l");
      ResourceReader.textStream = new DataInputStream(is);

      ResourceReader.textStream.skipBytes(2);

      for (int i = 0; i < ResourceReader.count; ++i)
      {
        if (ResourceReader.textStream.readUTF().equals(System.getProperty(localeProperty))) {
          curLocale = i;
        }
      }
      ResourceReader.textStream.close();
      ResourceReader.textStream = null;

      ResourceReader.textIndex = -2;
    } catch (IOException ioexception) {
    }
    return curLocale;
  }

  /**
   * Fills textOffsets from the given language's table. The cursor is cleared because the stream is
   * closed.
   */
  public static void loadIndexTable(int language) {
    try {
      // A text stream left open by getTextWithArgs is closed before it is replaced.
      if (ResourceReader.textStream != null)
        ResourceReader.textStream.close();
      InputStream is = instance.getClass().getResourceAsStream("l");
      ResourceReader.textStream = new DataInputStream(is);

      ResourceReader.textStream
          .skipBytes(
              ResourceReader.count * 7
                  + 4 * language * 100
                  + 2);

      for (int i = 0; i < ResourceReader.textOffsets.length; ++i)
        ResourceReader.textOffsets[i] = ResourceReader.textStream.readInt();

      ResourceReader.textStream.close();
      ResourceReader.textStream = null;

      ResourceReader.textIndex = -2;
    } catch (Exception exception) {
    }
  }

  /**
   * Synchronized, like getTextWithArgs, because all callers share textStream and textIndex.
   */
  public static synchronized String getText(int index) {
    return getTextWithArgs(index, null);
  }

  /**
   * Skips forward when index is at or after textIndex and reopens "l" otherwise, so strings must
   * lie in index order for each read to end where the next begins. One argument replaces "%U";
   * several replace the first "%0U", "%1U" and so on, so {"A","B"} turns "%0U-%1U" into "A-B".
   * Returns null on an I/O failure.
   */
  public static synchronized String getTextWithArgs(int index, String[] args) {
    String result = null;
    if (index != -1) {
      if (result == null) {
        try {
          if ((ResourceReader.textIndex != -2) && (index >= ResourceReader.textIndex))
          {
            ResourceReader.textStream.skipBytes(ResourceReader.textOffsets[index]
                - ResourceReader.textOffsets[ResourceReader.textIndex]);
          }
          else {
            if (ResourceReader.textStream != null) {
              ResourceReader.textStream.close();
              ResourceReader.textStream = null;
            }
            InputStream is = instance.getClass().getResourceAsStream("l");
            ResourceReader.textStream = new DataInputStream(is);

            ResourceReader.textStream.skipBytes(ResourceReader.textOffsets[index]);
          }

          result = ResourceReader.textStream.readUTF();
          // The last string has no following offset to skip from, so the cursor is cleared.
          if (index < ResourceReader.textOffsets.length - 1)
          {
            ResourceReader.textIndex = (index + 1);
          }
          else {
            ResourceReader.textIndex = -2;
          }

          if (args != null) {
            if (args.length == 1) {
              result = replaceFirst(result, "%U", args[0]);
            }
            else
              for (int i = 0; i < args.length; ++i)
                result = replaceFirst(result, new StringBuffer().append("%").append(i).append("U").toString(), args[i]);
          }
        }
        catch (IOException ioexception)
        {
        }
      }
    }
    return result;
  }

  /**
   * Replaces only the first occurrence, and returns text unchanged when pattern is absent.
   */
  private static String replaceFirst(String text, String pattern, String replacement) {
    String str = text;
    int index = str.indexOf(pattern);
    if (index >= 0) {
      str = new StringBuffer().append(str.substring(0, index)).append(replacement).append(str.substring(index
              + pattern.length())).toString();
    }
    return str;
  }
}
