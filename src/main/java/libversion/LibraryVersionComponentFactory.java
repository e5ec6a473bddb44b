/*
 * Builds a LibraryVersion on demand: e takes a Context from the container it receives, asks the
 * stored source for the version string and pairs it with the fixed library name.
 */
package libversion;

import android.content.Context;

import l7.r_2;

public final class LibraryVersionComponentFactory
  implements l7.f_2
{
  public final LibraryVersionComponent.ContextVersionSource infoProvider;
  
  public final String libraryName;
  
  public LibraryVersionComponentFactory(String libraryName, LibraryVersionComponent.ContextVersionSource infoProvider)
  {
    this.libraryName = libraryName;
    this.infoProvider = infoProvider;
  }
  
  @Override
  public final Object e(r_2 container)
  {
    String version = this.infoProvider.getVersion((Context)container.a(Context.class));
    return new LibraryVersion(this.libraryName, version);
  }
}
