// Stand-in for the ad service's media view binding (not served here): holds the bound object.
package binding;

public class MediaViewBinding {
    public Object binding;
}
