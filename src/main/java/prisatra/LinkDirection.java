package prisatra;

/**
 * The link directions passed as <code>link_dir</code> to {@link NilsInterface}.
 */
public class LinkDirection {
  public static final int UPLINK = 0;
  public static final int DOWNLINK = 1;
}
