// Stand-in for the zoom attacher's single-tap listener (see c_2).
package c.a.a.a;

public interface i {
	/** A single tap on the image. */
	void a();
}
