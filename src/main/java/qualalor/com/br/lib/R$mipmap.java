/*
 * Integer identifiers for two mipmap image resources; holds no state.
 */
package qualalor.com.br.lib;

public final class R$mipmap {
  public static final int ic_gps = 2131623939;

  public static final int ic_launcher = 2131623941;

  private R$mipmap() {}
}
