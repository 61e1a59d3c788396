// Stand-in for the ad service's media data (not served here); MediaSource only names the type.
package media;

public class MediaData {
}
