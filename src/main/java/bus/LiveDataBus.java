/*
 * Keeps one process-wide map from channel name to a LiveData-backed channel, created on first
 * request and never removed. Each channel registers its own dispatch method as its only real
 * forever observer, keeps forever observers in a private set and fans each delivered value out to
 * them, so they get only values set after they join. Lifecycle observers go through LiveData
 * itself, but observe rewrites LiveData's private version fields by reflection so a newly added
 * observer skips the value already held. removeObserver tries the private set first, then
 * LiveData.
 */
package bus;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.vivo.smartshot.utils.LogUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * event bus based on livedata
 * observers added via observe() do not receive values posted before they subscribed
 * */
public final class LiveDataBus {
    /**
     * Each name maps to one channel for the life of the singleton; entries are never removed.
     */
    private final Map<String, MutableLiveData<Object>> channels;

    private LiveDataBus(){
        channels = new HashMap<>();
    }

    /**
     * The holder class is initialised on the first getInstance call, so the class loader builds
     * the bus lazily and once.
     */
    private static abstract class SingletonHolder {
        private static final LiveDataBus INSTANCE = new LiveDataBus();
    }

    public static LiveDataBus getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public MutableLiveData<Object> getChannel(String channelName){
        return getChannelOf(channelName, Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> getChannelOf(String channelName, Class<T> type){
        // The first request for a name creates the channel; later ones, with any type argument,
        // return that same object.
        if(!channels.containsKey(channelName)){
            channels.put(channelName, new BusLiveData());
        }
        // The cast is unchecked and type is not used, so getChannelOf("a", String.class) and
        // getChannelOf("a", Integer.class) share one channel, and a wrong value type shows only
        // when an observer uses it.
        return (MutableLiveData<T>) channels.get(channelName);
    }

    private static class BusLiveData extends MutableLiveData<Object> {
        private final HashSet<Observer<? super Object>> observers = new HashSet<>();

        private BusLiveData() {
            // This registration goes to LiveData directly, because observeForever below is
            // overridden to only fill the set.
            super.observeForever(this::dispatch);
        }

        private void syncVersion(@NonNull Observer<? super Object> observer)
                throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            // Looks up this channel's wrapper for observer in LiveData's private observer map; the
            // map's get returns an entry, whose value is the wrapper.
            Field mObservers = LiveData.class.getDeclaredField("mObservers");
            mObservers.setAccessible(true);
            Object objectMapMObservers = mObservers.get(this);
            Method get = objectMapMObservers.getClass().getDeclaredMethod("get",Object.class);
            get.setAccessible(true);
            Object objectObserverWrapperEntry = get.invoke(objectMapMObservers,observer);

            Object objectObserverWrapper = null;
            if (objectObserverWrapperEntry instanceof Map.Entry) {
                objectObserverWrapper = ((Map.Entry<?,?>)objectObserverWrapperEntry).getValue();
            }
            if (objectObserverWrapper == null) {
                throw new NullPointerException("Wrapper can not be bull!");
            }
            // mLastVersion is read from the wrapper's direct superclass; if that class lacks it,
            // NoSuchFieldException goes to observe, which logs it.
            Class<?> classObserverWrapper = objectObserverWrapper.getClass().getSuperclass();
            Field mLastVersion = classObserverWrapper.getDeclaredField("mLastVersion");
            mLastVersion.setAccessible(true);
            Field mVersion = LiveData.class.getDeclaredField("mVersion");
            mVersion.setAccessible(true);
            //获取到mVersion的值
            Object objectMVersion = mVersion.get(this);
            //把mVersion的值赋给mLastVersion
            mLastVersion.set(objectObserverWrapper, objectMVersion);  //hook 点
        }

        /**
         * Runs under the set's lock and calls each forever observer in turn with the value
         * LiveData delivered to the internal observer.
         */
        private void dispatch(Object value){
            synchronized (observers){
                for(Observer<? super Object> observer : observers){
                    observer.onChanged(value);
                }
            }
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super Object> observer) {
            // super.observe hands a started owner the held value at once, so the data version
            // reads as the start value (-1) while it runs. syncVersion comes after it, since it
            // looks the wrapper up in the map that super.observe fills. If reflection fails, the
            // error is only logged and the observer may receive the current value.
            Object version = null;
            try {
                version = swapVersion(-1);
            } catch (Exception e) {
                LogUtils2.d("LiveDataBus", e.toString());
            }
            super.observe(owner, observer);
            try {
                if (version != null) {
                    swapVersion(version);
                }
                syncVersion(observer);
            } catch (Exception e) {
                LogUtils2.d("LiveDataBus", e.toString());
            }
        }

        /** Sets LiveData's data version and returns the one it replaced. */
        private Object swapVersion(Object version) throws IllegalAccessException, NoSuchFieldException {
            Field mVersion = LiveData.class.getDeclaredField("mVersion");
            mVersion.setAccessible(true);
            Object previous = mVersion.get(this);
            mVersion.set(this, version);
            return previous;
        }

        @Override
        public void observeForever(@NonNull Observer<? super Object> observer) {
            synchronized (observers){
                observers.add(observer);
            }
        }

        @Override
        public void removeObserver(@NonNull Observer<? super Object> observer) {
            synchronized (observers){
                // Only observers not held in the set fall through to LiveData's own removal.
                if (observers.remove(observer)) {
                    return;
                }
            }
            super.removeObserver(observer);
        }
    }
}
