/*
 * Holds mutable static settings: two gateway endpoint URLs and an application identifier.
 */
package config;

public class Config {
	public static String SELECT_URL_WX = "http://gateway.example/sdk_transform/Pay_api";
	public static String NO_ALI_CALLBACK = "http://gateway.example/count_ali/count_ali";
	public static String APP_ID = "";
}
