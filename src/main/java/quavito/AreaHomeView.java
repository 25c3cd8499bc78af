package quavito;

import java.util.List;

/** The area-shot home screen as its model sees it: it shows the list of selection modes. */
public interface AreaHomeView {
    void setAdapterList(List areaHomeList);
}
