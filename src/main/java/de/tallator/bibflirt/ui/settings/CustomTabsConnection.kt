package de.tallator.bibflirt.ui.settings

import android.content.ComponentName
import o.`e_2$a`
import o.e_2

class CustomTabsConnection : e_2() {
    override fun a(
        name: ComponentName,
        client: `e_2$a`
    ) {
        // c is called before b on each client passed in.
        client.c()
        client.b()
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }
}
