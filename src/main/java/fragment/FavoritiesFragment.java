package fragment;

import androidx.fragment.app.Fragment;

public class FavoritiesFragment extends Fragment {
}
