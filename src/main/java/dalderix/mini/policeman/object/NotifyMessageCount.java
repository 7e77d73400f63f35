/*
 * Holds three integer counters, for work accept, online and advice, each starting at zero and read
 * or replaced through plain getters and setters that do no range checks.
 */
package dalderix.mini.policeman.object;

public class NotifyMessageCount {
	 int CountWorkAccept=0;
	 int CountOnline=0;
	 int CountAdvice=0;
	 
	 
	public int getCountWorkAccept() {
		return CountWorkAccept;
	}
	public void setCountWorkAccept(int countWorkAccept) {
		CountWorkAccept = countWorkAccept;
	}
	public int getCountOnline() {
		return CountOnline;
	}
	public void setCountOnline(int countOnline) {
		CountOnline = countOnline;
	}
	public int getCountAdvice() {
		return CountAdvice;
	}
	public void setCountAdvice(int countAdvice) {
		CountAdvice = countAdvice;
	}
	 
	 
}
