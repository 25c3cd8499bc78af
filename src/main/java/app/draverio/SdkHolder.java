package app.draverio;

public abstract class SdkHolder {

    /**
     * Created when SdkHolder is first loaded; backs DraveRioSdk.getInstance().
     */
    public static final DraveRioSdk instance = new DraveRioSdk();
}
