/*
 * Immutable pair of a library name and its version string, both required to be non-null when
 * constructed. Equality and hashing use only these two values, and equals accepts any
 * AbstractLibraryVersion whose getters return matching strings.
 */
package libversion;


import text.StringFormatter;

public final class LibraryVersion
  extends AbstractLibraryVersion
{
  public final String libraryName;
  
  public final String version;
  
  public LibraryVersion(String libraryName, String version)
  {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }
  
  @Override
  public final String getLibraryName()
  {
    return this.libraryName;
  }
  
  @Override
  public final String getVersion()
  {
    return this.version;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if ((obj instanceof AbstractLibraryVersion))
    {
      AbstractLibraryVersion other = (AbstractLibraryVersion)obj;
      return this.libraryName.equals(other.getLibraryName()) && this.version.equals(other.getVersion());
    }
    return false;
  }
  
  @Override
  public final int hashCode()
  {
    // 0xF4243 equals 1000003, the same constant used as the multiplier: the name's hash is XORed
    // with it, multiplied, then XORed with the version's hash, with int overflow wrapping around.
    return (this.libraryName.hashCode() ^ 0xF4243) * 1000003 ^ this.version.hashCode();
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = StringFormatter.builder("LibraryVersion{libraryName=");
    builder.append(this.libraryName);
    builder.append(", version=");
    return builder.append(this.version).append("}").toString();
  }
}
