package o0;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/**
 * AndroidX ContentInfoCompat under the minified name o0.c_2 (written from the callers): content
 * (a ClipData and its source) offered to a view; b_2 is its builder (a = link uri, extras), a_2 /
 * c_3 the builders the callers create (both build the same ContentInfoCompat).
 */
public final class c_2 {
    public final ContentInfoCompat info;

    public c_2(ContentInfoCompat info) {
        this.info = info;
    }

    /** Builds the content. */
    public interface b_2 {
        b_2 a(Uri linkUri);

        b_2 setExtras(Bundle extras);

        c_2 build();
    }

    private static class Builder implements b_2 {
        private final ContentInfoCompat.Builder builder;

        Builder(ClipData clip, int source) {
            builder = new ContentInfoCompat.Builder(clip, source);
        }

        @Override
        public b_2 a(Uri linkUri) {
            builder.setLinkUri(linkUri);
            return this;
        }

        @Override
        public b_2 setExtras(Bundle extras) {
            builder.setExtras(extras);
            return this;
        }

        @Override
        public c_2 build() {
            return new c_2(builder.build());
        }
    }

    public static final class a_2 extends Builder {
        public a_2(ClipData clip, int source) {
            super(clip, source);
        }
    }

    public static final class c_3 extends Builder {
        public c_3(ClipData clip, int source) {
            super(clip, source);
        }
    }
}
