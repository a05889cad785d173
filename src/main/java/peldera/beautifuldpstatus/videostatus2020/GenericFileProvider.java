package peldera.beautifuldpstatus.videostatus2020;

/**
 * Declares no members; all behaviour is inherited from b.h.e.b_2.
 */
public class GenericFileProvider extends b.h.e.b_2 {
}
