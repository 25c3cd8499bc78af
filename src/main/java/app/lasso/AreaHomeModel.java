package app.lasso;

import com.vivo.smartshot.R;

import java.util.ArrayList;
import java.util.List;

import quavito.AreaHomeView;

/**
 * The selection modes of the area-shot home screen, in the order their indexes mean: the eight
 * pattern shapes (0 is the plain rectangle), then lasso (8) and daub (9).
 */
public class AreaHomeModel {

    public void attach(AreaHomeView view) {
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.pattern_kuiluxing);
        icons.add(R.drawable.pattern_nanchuang);
        icons.add(R.drawable.pattern_bolilun);
        icons.add(R.drawable.pattern_leixing);
        icons.add(R.drawable.pattern_kuishaolu);
        icons.add(R.drawable.pattern_bolibeng);
        icons.add(R.drawable.pattern_bolihu);
        icons.add(R.drawable.pattern_apple);
        icons.add(R.drawable.area_mode_lasso);
        icons.add(R.drawable.area_mode_daub);
        view.setAdapterList(icons);
    }
}
