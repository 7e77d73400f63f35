/*
 * Carries a file name and a version string as two public fields with no behaviour.
 */
package dalderix.mini.policeman.object;

//服务版本结果
public class PhoneVersion {
	public String FileName;
	public String Version;
}
