/*
 * Loads visitor pages through GetBriteDorPageUseCase and turns each emitted Resource into a new
 * BriteDorState: loading sets the flag, success replaces or appends the list and records the page
 * counters, and error keeps the list and stores a message. Construction registers the view model
 * with the default EventBus, reads the subscription status and starts loading page 1. onCleared
 * unregisters it from the bus. Subscription events arriving from the bus are passed on through
 * subscriptions and update isSubscribed. Ids sent into openProfileChannel reach the screen through
 * events.
 */
package de.tallator.bibflirt.ui.visitors.presentation

import api.Subscription
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorModel
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorPage
import de.tallator.bibflirt.utils.Resource
import app.event.SubscriptionEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.visitors.usecase.GetBriteDorPageUseCase

class BriteDorViewModel(private val repository: GetBriteDorPageUseCase) : ViewModel() {

    /**
     * Success writes a whole new BriteDorState, so any earlier error is cleared and isLoading goes
     * back to false.
     */
    val state = MutableStateFlow(BriteDorState())

    /** User ids of tapped winks (BriteDorAdapter); the fragment opens their profiles. */
    val openProfileChannel = Channel<Int>()
    /**
     * Each id is delivered to one collector only, and with the default rendezvous channel a send
     * waits until someone collects.
     */
    val events: Flow<Int> = openProfileChannel.receiveAsFlow()

    /**
     * No replay and no buffer, so an event emitted while nothing collects is dropped.
     */
    private val subscriptionFlow = MutableSharedFlow<SubscriptionEvent>()
    val subscriptions: SharedFlow<SubscriptionEvent> = subscriptionFlow.asSharedFlow()

    /**
     * Updated only on success, so after an error currentPage still names the last page that
     * loaded; totalPages becomes 0 when the result carries no data.
     */
    var currentPage: Int = 0
    var totalPages: Int = 0
    var isSubscribed = false

    init {
        // Must be paired with the unregister in onCleared, or the bus keeps this view model alive.
        EventBus.getDefault().register(this)
        isSubscribed = Subscription.isSubscribed()
        loadBriteDorPage(1)
    }

    /** Pull to refresh: loads the first page again. */
    fun reload() = loadBriteDorPage(1)

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each call starts a separate collection in viewModelScope, which is cancelled when the view
     * model is cleared.
     */
    fun loadBriteDorPage(page: Int) {
        repository(page)
        .onEach { result ->
            when (result) {
                is Resource.LoadingResource -> {
                    // copy keeps the winkers already shown and any previous error.
                    state.value = state.value.copy(isLoading = true)
                }
                is Resource.SuccessResource -> {
                    // Later pages are appended to the winkers already shown
                    val winkers = if (page > 1) {
                        // If 20 winkers are shown and page 2 returns 20, the new list holds 40. If
                        // the current list is null, the result stays null.
                        val priorWinkers = state.value.winkers?.toMutableList()
                        priorWinkers?.addAll(result.data?.winkers ?: emptyList())
                        priorWinkers
                    } else {
                        // Page 1 or lower starts from an empty list, which is how reload drops the
                        // old entries.
                        val winkers = mutableListOf<BriteDorModel>()
                        winkers.addAll(result.data?.winkers ?: emptyList())
                        winkers
                    }

                    state.value = BriteDorState(winkers = winkers)
                    currentPage = page
                    totalPages = result.data?.pages ?: 0
                }
                is Resource.ErrorResource -> {
                    // The shown list is kept; only loading stops and the message is set.
                    state.value = state.value.copy(
                        isLoading = false,
                        error = result.message ?: "An unexpected error occurred"
                    )
                }
            }
        }
        .catch { e ->
            state.value = state.value.copy(
                isLoading = false,
                error = e.message ?: "An unexpected error occurred"
            )
        }
        .launchIn(viewModelScope)
    }

    /**
     * The bus calls this on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(subscriptionEvent: SubscriptionEvent) {
        // emit suspends, and a bus handler cannot, so it runs in a coroutine. isSubscribed is set
        // without waiting for it.
        viewModelScope.launch {
            subscriptionFlow.emit(subscriptionEvent)
        }
        isSubscribed = subscriptionEvent.subscribed
    }
}
