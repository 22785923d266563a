package fragment;

import androidx.fragment.app.Fragment;

public class HomeMapFragment extends Fragment {
}
