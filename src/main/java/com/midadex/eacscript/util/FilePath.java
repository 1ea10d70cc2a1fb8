package com.midadex.eacscript.util;

/**
 * Class for commonly needed operations on file paths. This class is smart
 * enough to handle Windows and Posix style paths, rejecting a bit of safety
 * in favour of convenience when it comes to mixing such paths.
 */
public class FilePath
{
  /**
   * Windows file path separator.
   */
  public static final char WIN_SEPARATOR = '\\';

  /**
   * Posix file path separator.
   */
  public static final char UNIX_SEPARATOR = '/';

  /**
   * Set to true when the filepath is identified at construction as being
   * of Windows style. If false, it is then known as being of Posix style.
   */
  private boolean m_isWindows;

  /**
   * String filepath argument received on construction.
   */
  private String m_path;

  /**
   * Constructs an instance to represent the given file path.
   *
   * @param path path from which many file-path like operations are available.
   */
  public FilePath(final String path)
  {
    m_path = path;
    // The style is fixed once here; addChild does not re-evaluate it.
    m_isWindows = isWindowsPath(m_path);
  }

  /**
   * Returns the given path that is represented by this object.
   *
   * @return the given path that is represented by this object.
   */
  @Override
  public String toString()
  {
    return m_path;
  }

  /**
   * Returns the name of the file, minus any Windows- or POSIX-style parent
   * path elements.
   *
   * @return the name of the file, minus any Windows- or POSIX-style parent
   * path elements.
   */
  public String getName()
  {
    // The separator searched for is fixed by the style chosen at construction.
    int lastIndex = m_isWindows ? m_path.lastIndexOf(WIN_SEPARATOR) :
                    m_path.lastIndexOf(UNIX_SEPARATOR);
    // A trailing separator is skipped so that "a/b/" yields "b/" rather than an empty name.
    if (lastIndex == (m_path.length() - 1)) {
      // On an empty path lastIndex is -1 and equals length - 1, so this substring throws
      // StringIndexOutOfBoundsException.
      String truncPath = m_path.substring(0, lastIndex);
      lastIndex = m_isWindows ? truncPath.lastIndexOf(WIN_SEPARATOR) :
                  truncPath.lastIndexOf(UNIX_SEPARATOR);
    }
    if (lastIndex >= 0) {
      return m_path.substring(lastIndex + 1);
    }
    return m_path;
  }

  /**
   * Returns the parent portion of the given path, or <code>null</code> to
   * indicate that the file/path has no parent or that it is referenced from the
   * present working directory.
   *
   * @return the parent portion of the given path, or <code>null</code> to
   * indicate that the file/path has no parent or that it is referenced from the
   * present working directory.
   */
  public String getParent()
  {
    int lastIndex = m_isWindows ? m_path.lastIndexOf(WIN_SEPARATOR) :
                    m_path.lastIndexOf(UNIX_SEPARATOR);
    if (lastIndex == (m_path.length() - 1)) {
      String truncPath = m_path.substring(0, lastIndex);
      lastIndex = m_isWindows ? truncPath.lastIndexOf(WIN_SEPARATOR) :
                  truncPath.lastIndexOf(UNIX_SEPARATOR);
    }
    // A separator at index 0, as in "/file", gives the root "/" as parent.
    if (lastIndex >= 0) {
      // The parent keeps its trailing separator: "a/b/c" gives "a/b/".
      return m_path.substring(0, lastIndex + 1);
    }
    return null;
  }

  /**
   * Returns <code>true</code> if the path is windows-based.
   *
   * @return <code>true</code> if the path is windows-based.
   */
  public boolean isWindowsPath()
  {
    return m_isWindows;
  }

  /**
   * Appends the given child to the path this object represents, using the
   * separator matching the style of the path.
   *
   * @param child relative path or file name to be used to compose a new path.
   */
  public void addChild(final String child)
  {
    if (m_isWindows) {
      // No check for an existing trailing separator, so "a/" plus "b" becomes "a//b".
      m_path += WIN_SEPARATOR + child;
    }
    else {
      m_path += UNIX_SEPARATOR + child;
    }
  }

  /**
   * Checks if the given path is a Windows-style path definition, or Posix
   * style. It does so in a reasonably fair way, mixtures of the two styles
   * result in the mixture having the same style as the first separator found,
   * which may not be in keeping with reality. Simply, never mix the two styles.
   * Of course, path names that contain the unix-style separator or Windows
   * native separator also result in an answer other than expected, as do
   * empty paths.
   *
   * @param path String representing some file path. Not <code>null</code> or
   *             empty.
   * @return whether the given path is of Windows-style, or Posix style.
   * <code>true</code> if Windows style, <code>false</code> otherwise.
   * @throws NullPointerException If the path argument is <code>null</code>.
   */
  private static boolean isWindowsPath(final String path)
  {
    // An empty or separator-free path has no backslash and is treated as Posix.
    int unixSepIndex = path.indexOf(UNIX_SEPARATOR);
    int windowsSepIndex = path.indexOf(WIN_SEPARATOR);

    if (windowsSepIndex < 0) {
      return false;
    }
    else if (unixSepIndex < 0) {
      return true;
    }
    else if (windowsSepIndex < unixSepIndex) {
      // In a mixed path the separator appearing first decides the style: "C:\x/y" is Windows,
      // "x/y\z" is Posix.
      return true;
    }
    else {
      return false;
    }
  }
}
