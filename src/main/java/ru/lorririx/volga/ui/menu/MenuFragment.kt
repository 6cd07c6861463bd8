/*
 * Shows menu items from the injected MenuViewModel in a two-column grid and sends item clicks back
 * to it. onViewCreated sets up the recycler first and then observes menuItems with the view
 * lifecycle. Each emitted list replaces the adapter's items, and only while the view exists. The
 * adapter is a field created with the fragment, so it outlives a recreated view and is attached
 * again in setupRecycler.
 */
package ru.lorririx.volga.ui.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.ItemAdapter
import base.BaseFragment
import decoration.GridSpacingDecoration
import menu.MenuViewModel
import app.menu.MenuItem
import util.dpToPx
import javax.inject.Inject
import ru.datapax.yaroslavl.R

class MenuFragment : BaseFragment<MenuViewModel>(){

    /**
     * Null until injection; every use goes through a safe call, so nothing is observed or
     * dispatched before then.
     */
    var viewModel: MenuViewModel? = null
        @Inject set
    override fun getPresenter() = viewModel

    val adapter = ItemAdapter<MenuItem>(R.layout.menu_item)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()

        viewModel?.menuItems?.observe(viewLifecycleOwner, Observer {
            adapter.setItems(it)
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupRecycler() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.dashboardRecycler)
        recycler.layoutManager = GridLayoutManager(requireContext(), 2)

        adapter.setClickCallback {
            viewModel?.onMenuItemClick(it)
        }

        requireView().findViewById<RecyclerView>(R.id.dashboardRecycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.dashboardRecycler)
                .addItemDecoration(GridSpacingDecoration(2, dpToPx(32, resources)))
    }
}
