// Stand-in for the support library's resource helpers (not served here): the colour state list
// cache that androidx.activity.l_2 keeps, and the drawable loader of the sliders. The framework's
// Resources does the loading.
package res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.Objects;
import java.util.WeakHashMap;

public final class ResourcesCompatCache {
    public static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();
    public static final Object colorStateCacheLock = new Object();
    public static final WeakHashMap<ResourcesKey, SparseArray<ColorStateListEntry>> colorStateCache =
            new WeakHashMap<>();

    public static final class ResourcesKey {
        public final Resources resources;
        public final Resources.Theme theme;

        public ResourcesKey(Resources resources, Resources.Theme theme) {
            this.resources = resources;
            this.theme = theme;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ResourcesKey && resources == ((ResourcesKey) o).resources
                    && Objects.equals(theme, ((ResourcesKey) o).theme);
        }

        @Override
        public int hashCode() {
            return Objects.hash(resources, theme);
        }
    }

    public static final class ColorStateListEntry {
        public final ColorStateList value;
        public final Configuration configuration;
        public final int themeHash;

        public ColorStateListEntry(ColorStateList value, Configuration configuration, Resources.Theme theme) {
            this.value = value;
            this.configuration = new Configuration(configuration);
            this.themeHash = theme == null ? 0 : theme.hashCode();
        }
    }

    public static final class ColorStateListApi23 {
        public static ColorStateList getColorStateList(Resources resources, int id, Resources.Theme theme) {
            return resources.getColorStateList(id, theme);
        }
    }

    public static final class DrawableLoader {
        public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
            return resources.getDrawable(id, theme);
        }
    }
}
