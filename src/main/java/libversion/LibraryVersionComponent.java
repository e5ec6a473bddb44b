/*
 * Builds l7.c_2 entries started from AbstractLibraryVersion.class in two ways. create wraps a
 * LibraryVersion fixed at once. createForContext passes an m_2 built from Context.class and a
 * LibraryVersionComponentFactory, which builds the LibraryVersion later from a Context.
 */
package libversion;

import android.content.Context;

import l7.m_2;

public final class LibraryVersionComponent
{
  public static l7.c_2<?> create(String libraryName, String version)
  {
    LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
    l7.c_2.a_2 builder = l7.c_2.a(AbstractLibraryVersion.class);
    builder.e = 1;
    builder.f = new l7.a_2(libraryVersion, 0);
    return builder.b();
  }
  
  public static l7.c_2<?> createForContext(String libraryName, ContextVersionSource<Context> versionSource)
  {
    l7.c_2.a_2 builder = l7.c_2.a(AbstractLibraryVersion.class);
    builder.e = 1;
    builder.a(new m_2(1, 0, Context.class));
    builder.f = new LibraryVersionComponentFactory(libraryName, versionSource);
    return builder.b();
  }
  
  public interface ContextVersionSource<T>
  {
    String getVersion(Context context);
  }
}
