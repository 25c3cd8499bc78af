/*
 * Declares the two creation hooks each shot factory fills in: one returns a recorder and the other
 * a capturer for a given function.
 */
package app.shot.factory;

import app.callback.ContextCallback;
import app.callback.FlagCallback;
import com.vivo.smartshot.base.BaseFunction;

public abstract class ShotComponentFactory {

    public abstract FlagCallback createRecorder(BaseFunction baseFunction);

    public abstract ContextCallback createCapturer(BaseFunction baseFunction);
}
