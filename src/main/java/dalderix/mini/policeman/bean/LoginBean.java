package dalderix.mini.policeman.bean;

/**
 * The saved login, kept with xUtils' DbUtils: the last user name and password, whether to log in
 * automatically, and state "200" once a login has succeeded.
 */
public class LoginBean {

	private int id;
	private String username;
	private String pwd;
	private boolean autologin;
	private String state;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isAutologin() {
		return autologin;
	}

	public void setAutologin(boolean autologin) {
		this.autologin = autologin;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "LoginBean [id=" + id + ", username=" + username + ", autologin=" + autologin + ", state=" + state + "]";
	}
}
