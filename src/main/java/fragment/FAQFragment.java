package fragment;

import androidx.fragment.app.Fragment;

public class FAQFragment extends Fragment {
}
