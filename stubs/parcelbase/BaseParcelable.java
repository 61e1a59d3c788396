// Stand-in for the ad service's parcelable base: hands on to play-services-basement's
// AbstractSafeParcelable.
package parcelbase;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class BaseParcelable extends AbstractSafeParcelable {
}
