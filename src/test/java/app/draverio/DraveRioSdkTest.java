/*
 * Tests DraveRioSdk against a fake Binder registered with ServiceManager under the name the client
 * looks up. The fake records each transaction's code, two ints and bundle, and answers 2 for a
 * permission query and 0 for anything else. Because the client keeps process-wide state, the setup
 * waits for the worker's queue to empty and then resets the cached proxy, the init state, the
 * stored permissions and the rate limiter's timestamps through reflection. The tests then check
 * the integer codes the client returns and how many transactions reached the fake.
 */
package app.draverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ServiceManager;

import shadows.ShadowVendorServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import permission.PermissionCode;
import permission.TaskTypes;

/**
 * The process-priority client: it initialises against the "draverio" system service, asks for its
 * permission, sends the priority request it builds, and refuses calls past its rate limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVendorServiceManager.class)
public class DraveRioSdkTest {

    /** The vendor service: grants permission 2 and accepts every other request. */
    static class FakeDraverioService extends Binder {
        /**
         * Each entry is {transaction code, permission code, operation code}, in the order the
         * calls arrived.
         */
        final List<int[]> codes = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Reads in the order the client writes: two ints, then a bundle. If the client changes
            // that order, the recorded values come out mixed up.
            int permissionCode = data.readInt();
            int operationCode = data.readInt();
            Bundle bundle = data.readBundle(getClass().getClassLoader());
            // Both lists are appended under one lock, so an index in codes matches the same index
            // in bundles.
            synchronized (this) {
                codes.add(new int[]{code, permissionCode, operationCode});
                bundles.add(bundle);
            }
            // The 2 answered for REQ_GET_PERM is what checkPermission then returns; every other
            // request gets 0.
            reply.writeInt(operationCode == DraveRioSdk.REQ_GET_PERM ? 2 : 0);
            return true;
        }
    }

    /**
     * JUnit creates a new test instance per test, so each test gets its own fake with empty lists.
     */
    private final FakeDraverioService service = new FakeDraverioService();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClient() throws Exception {
        // The client is process-wide: let any init the app start posted finish, then start over.
        if (SdkWorker.instance != null) {
            // The posted latch runs only after the messages queued before it, so any init the app
            // start queued has finished. If not, the five-second wait fails the test.
            CountDownLatch drained = new CountDownLatch(1);
            SdkWorker.instance.handler.post(drained::countDown);
            assertTrue(drained.await(5, TimeUnit.SECONDS));
        }
        // With the cached proxy gone, the next init looks the service up again and finds whatever
        // this test registered, or nothing.
        setStatic(ServiceProxy.class, "instance", null);
        Field state = SdkDelegate.class.getDeclaredField("state");
        state.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) state.get(null)).set(DraveRioSdk.AppInfo.SDK_NO_INIT);
        // Permissions and limiter timestamps from earlier tests are cleared, so they cannot grant
        // permission or use up the rate limit here.
        PermissionStore.priorities.clear();
        Field limiter = DraveRioSdk.class.getDeclaredField("priorityLimiter");
        limiter.setAccessible(true);
        ((RateLimiter) limiter.get(DraveRioSdk.getInstance())).timestamps.clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private int initAndWait() throws InterruptedException {
        // MIN_VALUE marks "no answer yet"; the array lets the callback lambda write the result.
        int[] result = {Integer.MIN_VALUE};
        CountDownLatch done = new CountDownLatch(1);
        DraveRioSdk.getInstance().init(app, null, (code, message, bundle) -> {
            result[0] = code;
            done.countDown();
        });
        // init answers on another thread, so the test waits for the callback before reading the
        // code.
        assertTrue("init answers through its callback", done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void initThenBoostSendsThePriorityRequest() throws Exception {
        // Registered before init, so the lookup during init finds the fake.
        ServiceManager.addService("draverio", service);
        DraveRioSdk sdk = DraveRioSdk.getInstance();

        assertEquals(0, initAndWait());
        // What FensaBexApp's init callback does: ask for the FUNCTION permission.
        assertEquals(2, sdk.checkPermission(PermissionCode.FUNCTION));
        // The boost a long-shot save, an area capture stop or a recording stop asks for.
        assertEquals(0, sdk.setProcessPriority(3000, 3));

        // Two transactions reached the fake: the permission query first, then the boost.
        assertEquals(2, service.codes.size());
        int[] permissionCall = service.codes.get(0);
        assertEquals(TaskTypes.PROCESS_PRIORITY, permissionCall[1]);
        assertEquals(DraveRioSdk.REQ_GET_PERM, permissionCall[2]);
        int[] boostCall = service.codes.get(1);
        // The boost goes out under transaction code 1.
        assertEquals(1, boostCall[0]);
        assertEquals(TaskTypes.PROCESS_PRIORITY, boostCall[1]);
        assertEquals(DraveRioSdk.REQ_SET_PP, boostCall[2]);
        Bundle request = service.bundles.get(1);
        assertEquals(3000, request.getInt("timeout"));
        assertEquals(3, request.getInt("level"));
        assertEquals(app.getPackageName(), request.getString("pkgName"));
        // The default of true means this fails when the key is missing, so it proves isWill was
        // sent as false.
        assertFalse(request.getBoolean("isWill", true));
    }

    @Test
    public void callsPastTheRateLimitAreRefusedWithoutReachingTheService() throws Exception {
        ServiceManager.addService("draverio", service);
        DraveRioSdk sdk = DraveRioSdk.getInstance();
        initAndWait();
        sdk.checkPermission(PermissionCode.FUNCTION);

        // Each of the maxSize calls allowed goes through. The next one returns 3005 and never
        // reaches the fake, so the fake counts 1 + maxSize transactions.
        for (int i = 0; i < ProcessPriorityLimiter.maxSize; i++) {
            assertEquals(0, sdk.setProcessPriority(3000, 3));
        }
        assertEquals(3005, sdk.setProcessPriority(3000, 3));
        assertEquals("permission + allowed boosts", 1 + ProcessPriorityLimiter.maxSize, service.codes.size());
    }

    @Test
    public void outOfRangeRequestsAndMissingPermissionSendNothing() throws Exception {
        ServiceManager.addService("draverio", service);
        DraveRioSdk sdk = DraveRioSdk.getInstance();
        initAndWait();

        // No permission asked for yet: the stored answer is "no permission".
        assertEquals(1, sdk.setProcessPriority(3000, 3));
        sdk.checkPermission(PermissionCode.FUNCTION);
        // A timeout of 0, a level of 8 and an unknown permission code each return -2 before
        // anything is sent.
        assertEquals(-2, sdk.setProcessPriority(0, 3));
        assertEquals(-2, sdk.setProcessPriority(3000, 8));
        assertEquals(-2, sdk.checkPermission(12345));
        assertEquals("only the permission query went out", 1, service.codes.size());
    }

    @Test
    public void withoutTheSystemServiceInitFailsAndCallsAreHarmless() throws Exception {
        DraveRioSdk sdk = DraveRioSdk.getInstance();

        // With no service registered, init reports -1, and later calls return 3003 without sending
        // anything.
        assertEquals(-1, initAndWait());
        assertEquals(3003, sdk.setProcessPriority(3000, 3));
        assertEquals(3003, sdk.checkPermission(PermissionCode.FUNCTION));
    }
}
