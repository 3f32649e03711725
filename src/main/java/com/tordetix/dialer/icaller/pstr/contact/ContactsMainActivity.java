/*
 * Main screen with a toolbar, a ViewPager holding the Recent, Contact and Favourite fragments with
 * matching tabs, and a floating button that opens the system dialer. The options menu opens
 * ContactsSettingActivity from the settings item and the system new-contact screen from the
 * searchview item. Errors from starting any of these activities, such as no app handling the
 * intent, are swallowed.
 */
package com.tordetix.dialer.icaller.pstr.contact;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.vma.icaller.screen.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsMainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private int[] tabIcons = {
            R.drawable.schedule,
            R.drawable.user,
            R.drawable.heart
    };
    private FloatingActionButton fab;

    /**
     * Fragments are added in tab order, and each must come with its title because the adapter
     * keeps titles in a parallel list indexed by position.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new CallLogFragment(), "Recent");
        adapter.addFragment(new ContactsFragment(), "Contact");
        adapter.addFragment(new FavouriteFragment(), "Favourite");


        viewPager.setAdapter(adapter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsmain);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager below, which builds one tab per page from
        // getPageTitle.
        setupViewPager(viewPager);



        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.icons));

        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL with no number opens the dialer empty and needs no call
                    // permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // The searchview item is set visible here each time the menu is created.
        menu.findItem(R.id.searchview).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        Intent intent = null;


        switch (id) {
            case R.id.setting:
                try {
                    intent = new Intent(getApplicationContext(), ContactsSettingActivity.class);
                    startActivity(intent);

                }
                catch (Exception e)
                {
                }

                break;

            case R.id.searchview:
                try {

                    intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }
                break;

        }

        // Returns true for every item, including unmatched ones, so each selection is reported as
        // handled.
        return true;
    }



    /**
     * Holds fragments created up front; getItem returns those same instances rather than new ones,
     * and getCount is the number added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
    }
}
