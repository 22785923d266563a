package fragment;

import androidx.fragment.app.Fragment;

public class UnreadFragment extends Fragment {
}
