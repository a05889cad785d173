package peldera.beautifuldpstatus.videostatus2020;

/**
 * Declares no members; all behaviour is inherited from FileProvider.
 */
public class GenericFileProvider extends androidx.core.content.FileProvider {
}
