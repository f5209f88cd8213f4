/*
 * Integer identifiers for the library's string resources: app_name, the bd_ entries, the
 * common_google_play_services_ and common_ prompts, the config_ entries and a notification
 * overflow text; the class holds no logic and no mutable state.
 */
package qualalor.com.br.lib;

public final class R$string {
  /**
   * Each field is a static final int with a constant initializer, so Java copies its value into
   * every class that reads it; code using these names must be rebuilt when a value here changes.
   */
  public static final int app_name = 2131820868;

  public static final int bd_1_0_0_para_2_0_0 = 2131820871;

  public static final int bd_2_0_0_para_3_0_0 = 2131820872;

  public static final int bd_4_0_0_para_5_0_0 = 2131820873;

  public static final int bd_6_0_0_para_7_0_0 = 2131820874;

  public static final int bd_ultima_versao = 2131820875;

  /**
   * Values rise in the same order as the names sort, from app_name up to
   * status_bar_notification_info_overflow.
   */
  public static final int common_google_play_services_enable_button = 2131820909;

  public static final int common_google_play_services_enable_text = 2131820910;

  public static final int common_google_play_services_enable_title = 2131820911;

  public static final int common_google_play_services_install_button = 2131820912;

  public static final int common_google_play_services_install_text = 2131820913;

  public static final int common_google_play_services_install_title = 2131820914;

  public static final int common_google_play_services_notification_ticker = 2131820916;

  public static final int common_google_play_services_unknown_issue = 2131820917;

  public static final int common_google_play_services_unsupported_text = 2131820918;

  public static final int common_google_play_services_update_button = 2131820919;

  public static final int common_google_play_services_update_text = 2131820920;

  public static final int common_google_play_services_update_title = 2131820921;

  public static final int common_google_play_services_updating_text = 2131820922;

  public static final int common_google_play_services_wear_update_text = 2131820923;

  public static final int common_open_on_phone = 2131820924;

  public static final int common_signin_button_text = 2131820925;

  public static final int common_signin_button_text_long = 2131820926;

  public static final int config_codigo_usuario = 2131820927;

  public static final int config_icone_notificacao = 2131820930;

  public static final int config_intervalo_coleta_distancia_gps = 2131820931;

  public static final int config_intervalo_coleta_tempo_gps = 2131820932;

  public static final int config_padrao_string = 2131820933;

  public static final int config_rastrear_usuario = 2131820934;

  public static final int config_titulo_notificacao = 2131820935;

  public static final int status_bar_notification_info_overflow = 2131821247;

  /**
   * The private constructor blocks instantiation, so the class serves only as a holder of static
   * constants.
   */
  private R$string() {}
}
