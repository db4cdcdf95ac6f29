/*
 * Windows as the start opens them, on the JavaFX toolkit without a screen (Monocle), worked one
 * step at a time as a user would. An exception that a step throws on the JavaFX thread fails the
 * test.
 */
package norberel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;

import main.dialogos;

abstract class ventana extends base {
	private static final ArrayList<Throwable> errores=new ArrayList<Throwable>();

	static
	{
		System.setProperty("glass.platform","Monocle");
		System.setProperty("monocle.platform","Headless");
		System.setProperty("prism.order","sw");
		Platform.startup(()->Thread.currentThread().setUncaughtExceptionHandler((t,e)->errores.add(e)));
		Platform.setImplicitExit(false);
	}

	/**
	 * Makes the window on the JavaFX thread and leaves its go() showing it.
	 */
	protected <T extends Stage> T abrir(Supplier<T> nueva,Consumer<T> go) throws Exception
	{
		ArrayList<T> w=new ArrayList<T>();
		Platform.runLater(()->{
			w.add(nueva.get());
			go.accept(w.get(0));
		});
		paso(()->{});
		return w.get(0);
	}

	/**
	 * Runs r on the JavaFX thread, then waits until what it left for later (dolater, info) has run.
	 */
	protected void paso(Runnable r) throws Exception
	{
		for(Runnable x:new Runnable[] {r,()->{},()->{},()->{}})
		{
			CountDownLatch hecho=new CountDownLatch(1);
			Platform.runLater(()->{
				try
				{
					x.run();
				} finally
				{
					hecho.countDown();
				}
			});
			assertTrue(hecho.await(30,TimeUnit.SECONDS));
		}
		if(!errores.isEmpty())throw new AssertionError(errores.get(0));
	}

	/**
	 * A press of the mouse on a cell of a grid.
	 */
	protected void pulsar(Node n) throws Exception
	{
		paso(()->n.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED,0,0,0,0,MouseButton.PRIMARY,1,false,false,false,false,true,false,false,false,false,false,null)));
	}

	protected void pulsar(Parent p,String texto) throws Exception
	{
		paso(()->((ButtonBase)buscar(p,texto)).fire());
	}

	/**
	 * In the dialog that is open, checks the boxes and presses Ok.
	 */
	protected void dialogo(String... marcas) throws Exception
	{
		paso(()->{
			for(Window w:Window.getWindows())
			{
				if(w instanceof dialogos && w.isShowing())
				{
					for(String s:marcas)((CheckBox)buscar(w.getScene().getRoot(),s)).setSelected(true);
					((ButtonBase)buscar(w.getScene().getRoot(),"Ok")).fire();
					return;
				}
			}
		});
	}

	private static Node buscar(Parent p,String texto)
	{
		for(Node n:p.getChildrenUnmodifiable())
		{
			if(n instanceof Labeled && texto.equals(((Labeled)n).getText()))return n;
			Node h=n instanceof Parent?buscar((Parent)n,texto):null;
			if(h!=null)return h;
		}
		return null;
	}

	@AfterEach
	void cerrar() throws Exception
	{
		errores.clear();
		paso(()->{
			for(Window w:new ArrayList<Window>(Window.getWindows()))w.hide();
		});
	}
}
