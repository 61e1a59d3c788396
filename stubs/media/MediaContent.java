// Stand-in for the ad service's media content (not served here); MediaView only names the type.
package media;

public class MediaContent {
}
