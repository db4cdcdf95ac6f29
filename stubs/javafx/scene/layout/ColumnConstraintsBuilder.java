/*
 * Stand-in for JavaFX 8's ColumnConstraintsBuilder, which JavaFX dropped in version 9. It holds
 * only the calls checkin and checkout make and builds a real ColumnConstraints.
 */
package javafx.scene.layout;

public class ColumnConstraintsBuilder {
	private double percentWidth=-1;

	public static ColumnConstraintsBuilder create()
	{
		return new ColumnConstraintsBuilder();
	}

	public ColumnConstraintsBuilder percentWidth(double p)
	{
		this.percentWidth=p;
		return this;
	}

	public ColumnConstraints build()
	{
		ColumnConstraints cc=new ColumnConstraints();
		cc.setPercentWidth(this.percentWidth);
		return cc;
	}
}
